package unnamed;

import java.util.TimerTask;

// Interrupts a waiting thread when its timer runs out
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
