/*
 * Stand-in host: reads what the loader needs from each META-INF/neoforge.mods.toml on the class
 * path: the mod ids and the mixin configs. Only "key = value" lines and table headers are read.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public record ModsToml(URL source, List<String> modIds, List<String> mixinConfigs) {
    public static final String PATH = "META-INF/neoforge.mods.toml";

    public static List<ModsToml> all(ClassLoader loader) {
        List<ModsToml> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(PATH))) found.add(read(url));
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        return found;
    }

    static ModsToml read(URL url) throws IOException {
        List<String> mods = new ArrayList<>(), mixins = new ArrayList<>();
        String table = "";
        try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.strip();
                if (line.startsWith("[")) {
                    table = line.replace("[", "").replace("]", "").strip();
                    continue;
                }
                int equals = line.indexOf('=');
                if (line.startsWith("#") || equals < 0) continue;
                String key = line.substring(0, equals).strip();
                // Unlike a TOML parser, this keeps a comment that follows a value as part of the
                // value, strips only one leading and one trailing quote, and decodes no escapes or
                // multi-line strings.
                String value = line.substring(equals + 1).strip().replaceAll("^\"|\"$", "");
                if (table.equals("mods") && key.equals("modId")) mods.add(value);
                if (table.equals("mixins") && key.equals("config")) mixins.add(value);
            }
        }
        return new ModsToml(url, mods, mixins);
    }
}
