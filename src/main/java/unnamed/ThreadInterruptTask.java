/*
 * Interrupts the given thread when the timer runs it. The thread notices only if it checks its
 * interrupt flag or is blocked in an interruptible call.
 */
package unnamed;

import java.util.TimerTask;

public class ThreadInterruptTask extends TimerTask {
    private final Thread thread;

    public ThreadInterruptTask(Thread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.interrupt();
    }
}
