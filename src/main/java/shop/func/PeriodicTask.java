/*
 * Runs a task on its own daemon thread, either once or repeatedly at a fixed pause, with
 * subclasses supplying the work in execute and the loop condition in canRun. An interval of 0
 * means one call to execute, with no initial delay and no logging if it fails. Any other interval
 * sleeps for the initial delay, then alternates execute and sleep while canRun holds and halt has
 * not been called. onStart and onFinish wrap every run, and onFinish runs even after a failure.
 */
package shop.func;

import app.AppLogger;

import java.util.logging.Level;

public abstract class PeriodicTask extends Thread {

    private final int interval;
    private final String name;
    private final int initialDelay;
    private boolean stopped = false;
    private static final String[] strings;

    // Decodes the string table: length-prefixed chunks, each character XORed
    // with a fixed salt and a seven-step key.
    static {
        // Holds two fragments that are placed around the task name in the failure log line.
        String[] strs = new String[2];
        int strIndex = 0;
        String strData = "";
        int strLength = "".length();
        int strLen = 8;
        int strStart = -1;
        int strSalt = 108;

        while (true) {
            strStart++;
            // The chunk layout matches the other decoder: the first length is preset, and each
            // later length is the character just after the previous chunk.
            String strChunk = strData.substring(strStart, strStart + strLen);
            char[] strArr = strChunk.toCharArray();
            int strPosition = 0;
            do {
                int keyIndex;
                switch (strPosition % 7) {
                    case 0:
                        keyIndex = 70;
                        break;
                    case 1:
                        keyIndex = 51;
                        break;
                    case 2:
                        keyIndex = 39;
                        break;
                    case 3:
                        keyIndex = 104;
                        break;
                    case 4:
                        keyIndex = 97;
                        break;
                    case 5:
                        keyIndex = 17;
                        break;
                    default:
                        keyIndex = 86;
                        break;
                }
                strArr[strPosition] = (char) (strArr[strPosition] ^ (strSalt ^ keyIndex));
                strPosition++;
            } while (strPosition < strArr.length);
            strs[strIndex++] = new String(strArr).intern();
            strStart += strLen;
            if (strStart >= strLength) {
                break;
            }
            strLen = strData.charAt(strStart);
        }
        strings = strs;
    }

    public PeriodicTask(String argName, int argInterval, int argInitialDelay) {
        super(argName);
        initialDelay = argInitialDelay;
        interval = argInterval;
        name = argName;
        // As a daemon thread, the task does not keep the JVM running once other threads end.
        setDaemon(true);
    }

    public PeriodicTask(String argName, int argInterval) {
        // No initial delay, so a repeating task runs execute as soon as the thread starts.
        this(argName, argInterval, 0);
    }

    protected abstract void execute();

    protected abstract boolean canRun();

    @Override
    public void run() {
        try {
            onStart();
            if (interval == 0) {
                try {
                    execute();
                }
                catch (Exception e) {
                    // a one-shot task ends quietly on failure
                }
                return;
            }
            try {
                // Interrupts are swallowed here and in the loop; an interrupt only cuts a sleep
                // short and does not stop the task.
                sleep(initialDelay);
            } catch (InterruptedException e) {
            }
            // halt takes effect before the next execute; a call already in progress or a current
            // sleep is not cut off.
            while (canRun() && !stopped) {
                // An exception from a repeating execute leaves the loop and is logged with the
                // task name below, which ends the task.
                execute();
                try {
                    sleep(interval);
                } catch (InterruptedException e) {
                }
            }
        } catch (Exception e) {
            AppLogger.LOGGER_MAIN.write(Level.SEVERE,  strings[0] + name + strings[1] + e.getMessage());
        } finally {
            onFinish();
            // Set after onFinish, so isolated from hook failures only if onFinish does not throw.
            stopped = true;
        }
    }

    public void halt() {
        stopped = true;
    }

    protected void onStart() {
    }

    protected void onFinish() {
    }
}
