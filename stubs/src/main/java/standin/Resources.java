/*
 * Stand-in host: lists the files under a folder of the class path (assets/ or data/), from
 * directories and jars alike, as the game's resource packs would offer them.
 */
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Resources {
    private Resources() {}

    /** Every file whose class path name starts with the prefix, by that name. */
    public static Map<String, URL> list(String prefix) {
        Map<String, URL> found = new TreeMap<>();
        String top = prefix.substring(0, prefix.indexOf('/'));
        try {
            for (URL root : Collections.list(Resources.class.getClassLoader().getResources(top))) {
                if ("jar".equals(root.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (!entry.isDirectory() && entry.getName().startsWith(prefix))
                                found.putIfAbsent(entry.getName(), new URL("jar:" + connection.getJarFileURL() + "!/" + entry.getName()));
                        }
                    }
                } else {
                    Path base = Paths.get(root.toURI()).getParent();
                    try (Stream<Path> files = Files.walk(base.resolve(top))) {
                        for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                            String name = base.relativize(file).toString().replace('\\', '/');
                            // putIfAbsent keeps the first root, in class loader order, that holds
                            // a given name, so a later jar or folder cannot replace a file that an
                            // earlier one offers.
                            if (name.startsWith(prefix)) found.putIfAbsent(name, file.toUri().toURL());
                        }
                    }
                }
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        } catch (URISyntaxException failure) {
            throw new IllegalStateException(failure);
        }
        return found;
    }
}
