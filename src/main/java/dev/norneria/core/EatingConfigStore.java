/*
 * Reads and writes EatingPreferences as a java.util.Properties file. A file that does not exist
 * yet reads as the defaults, a file that cannot be parsed is reported as an IOException, and
 * writing creates the folder it lives in.
 */
package dev.norneria.core;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/** File storage of the client's eating preferences. */
public final class EatingConfigStore {
    private EatingConfigStore() {}

    public static EatingPreferences read(Path file) throws IOException {
        if (!Files.exists(file)) return EatingPreferences.DEFAULT;
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IllegalArgumentException malformed) {
            throw new IOException("Unreadable settings file " + file, malformed);
        }
        return EatingPreferences.load(properties);
    }

    public static void write(Path file, EatingPreferences preferences) throws IOException {
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            preferences.properties().store(writer, "Pantry client settings");
        }
    }
}
