/*
 * Reads a Java properties file once, at construction, into a TObject of settings, and hands out a
 * clone of that object on each request. A missing file or a read error is logged and leaves the
 * settings empty, so callers get defaults rather than an exception.
 */
package app;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.logging.Level;

import tobject.TObject;

/** The program's configuration file: the settings applied to every server session it opens. */
public class AppConfig {
    private final Path file;
    private final TObject settings = new TObject();

    public AppConfig(Path file) {
        this.file = file;
        load();
    }

    /**
     * Runs only from the constructor. A path that is not a regular file, such as a directory,
     * counts as no file.
     */
    private void load() {
        if (!Files.isRegularFile(file)) {
            AppLogger.LOGGER_MAIN.write(Level.INFO, "no configuration file " + file + ", using defaults");
            return;
        }
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            props.load(reader);
        } catch (IOException e) {
            AppLogger.LOGGER_MAIN.write(Level.SEVERE, "cannot read " + file + ": " + e.getMessage());
            return;
        }
        // Keys are put in sorted order and every value is trimmed, so a line "port=4567  " stores
        // "4567".
        props.stringPropertyNames().stream().sorted().forEach(k -> settings.put(k, props.getProperty(k).trim()));
    }

    public TObject getSettings() {
        return settings.clone();
    }
}
