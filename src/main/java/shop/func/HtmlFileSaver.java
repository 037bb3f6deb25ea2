package shop.func;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;

import app.AppLogger;

/** Writes an exported HTML page to a file. */
public class HtmlFileSaver {

    public boolean save(String html, String fileName) {
        Path path = Paths.get(fileName);
        try {
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            Files.writeString(path, html, StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            AppLogger.LOGGER_MAIN.write(Level.SEVERE, "cannot save " + fileName + ": " + e.getMessage());
            return false;
        }
    }
}
