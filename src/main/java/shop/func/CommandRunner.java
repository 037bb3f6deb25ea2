package shop.func;

import app.AppLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Timer;
import java.util.logging.Level;

public class CommandRunner {
    private boolean finished = false;
    private final ArrayList<String> output = new ArrayList<>();
    private ArrayList<String> command;
    private LinkedHashMap<String, String> environment = new LinkedHashMap<>();
    private boolean captureOutput = true;
    private String workingDir = "";
    private String logId = "";
    private int timeoutSeconds = 10;
    private boolean verbose = false;
    Process process;
    // set by ProcessTimeoutTask when it stops the process
    volatile boolean timedOut = false;
    private String charset;
    private static final String[] strings;

    public CommandRunner() {
        charset = strings[8];
    }
    public CommandRunner(String charset) {
        this.charset = strings[5];
        this.charset = charset;
    }

    public void setCommand(ArrayList<String> command) {
        this.command = command;
        var script = new File(command.get(0));
        if (script.exists()) {
            this.workingDir = script.getAbsoluteFile().getParent();
        }
        var id = new Random().nextInt(10000);
        this.logId = strings[4] + id;
    }

    public ArrayList<String> getOutput() {
        return output;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public boolean run(){
        if (this.verbose) {
            AppLogger.LOGGER_MAIN.write(Level.INFO, strings[9] + logId + strings[1] + String.join(" ", this.command));
        }
        finished = false;
        timedOut = false;
        this.output.clear();
        var builder = new ProcessBuilder(this.command);
        builder.directory(new File(this.workingDir).getAbsoluteFile());
        builder.environment().putAll(this.environment);
        var timer = new Timer(true);
        process = null;
        boolean succeeded = false;
        try {
            process = builder.start();
            timer.schedule(new ProcessTimeoutTask(this), timeoutSeconds * 1000L);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), charset)
            );
            String line;
            while ((line = reader.readLine()) != null) {
                if (finished) break;
                if (this.captureOutput) {
                    this.output.add(line);
                } else {
                    break;
                }
            }
            process.waitFor();
            succeeded = !timedOut;
            return succeeded;
        } catch (IOException e) {
            AppLogger.LOGGER_MAIN.write(Level.SEVERE, strings[3] + e.getMessage());
            return false;
        } catch (InterruptedException e) {
            AppLogger.LOGGER_MAIN.write(Level.SEVERE, strings[6]);
            process.destroy();
            return false;
        } finally {
            timer.cancel();
            finished = true;
            if (this.verbose) {
                AppLogger.LOGGER_MAIN.write(Level.INFO, (succeeded ? strings[2] : strings[0]) + logId + strings[7] + String.join(" ", this.command));
            }
        }

    }

    @SuppressWarnings("unused") private static void appendLine(StringBuilder sb, String append) {sb.append(append).append("\n");}

    // decodes the string table
    static {
        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u0007';
        int position = -1;
        int key = 57;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 119;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 47;
                        break;
                    default:
                        mask = 109;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // the remaining strings come from a second block with its own key
            data = "";
            dataLength = "".length();
            segmentLength = '\u0005';
            position = -1;
            key = 12;
            lastBlock = true;
        }
        strings = decoded;
    }
}
