/*
 * Runs as a daemon thread that decodes a stream as UTF-8 and appends each line to a shared list
 * until the stream ends or fails.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

// Reads a process's output line by line into a list
public class StreamCollector extends Thread {
    private final InputStream stream;
    private final List<String> lines;

    public StreamCollector(InputStream stream, List<String> lines) {
        this.stream = stream;
        this.lines = lines;
        // Being a daemon, this thread does not keep the JVM alive if the stream never ends.
        setDaemon(true);
    }

    @Override
    public void run() {
        // Try-with-resources closes the reader, and with it the stream, however the loop ends.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each add locks the list itself, so readers that lock the same list see whole
                // lines; the list may be any List.
                synchronized (lines) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            // the stream closes when the process ends
        }
    }
}
