/*
 * Runs as a timer task: when it fires and the runner's process is still alive, it force-kills the
 * process. A process that has ended or has not started is left alone.
 */
package shop.func;

import java.util.TimerTask;
import java.util.logging.Level;

import app.AppLogger;

/** Stops a CommandRunner's process that runs past its time limit; its run then fails. */
class ProcessTimeoutTask extends TimerTask {
    private final CommandRunner runner;

    ProcessTimeoutTask(CommandRunner runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        Process process = runner.process;
        if (process != null && process.isAlive()) {
            AppLogger.LOGGER_MAIN.write(Level.WARNING, "command timed out, stopping process " + process.pid());
            // Set before the kill so the flag is already true when the runner sees the process
            // end.
            runner.timedOut = true;
            process.destroyForcibly();
        }
    }
}
