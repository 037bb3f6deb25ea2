/*
 * Runs work on a background thread and posts onBegin, update and onFinish to an SWT Display
 * through asyncExec. An RWT ServerPushSession stays active so that those UI changes reach the
 * client. An interval of zero means a single work call. Otherwise, after initialDelay, the thread
 * repeats work, update and a sleep until a stop request or shouldContinue ends the loop. run
 * always marks the thread stopped and ends the push session.
 */
package shop;

import java.util.Random;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.service.ServerPushSession;
import org.eclipse.swt.widgets.Display;

public abstract class TimedThread extends Thread {
    private final int interval;
    private Display display;
    private ServerPushSession pushSession;
    private boolean stopped = false;
    private Long tickCount = 0L;
    private final int initialDelay;

    public TimedThread(String name, int interval) {
        this(name, interval, 0);
    }

    public TimedThread(String name, int interval, int initialDelay) {
        // The random suffix from 0 to 9998 only helps tell apart threads that share a name; it
        // does not guarantee uniqueness.
        super(name + "_" + new Random().nextInt(9999));
        this.initialDelay = initialDelay;
        this.interval = interval;
    }

    protected abstract void work();

    protected abstract void update();

    protected Long getTickCount() {
        return this.tickCount;
    }

    protected void runInSession() {
        if (RWT.getUISession() != null) {
            this.update();
        }
    }

    protected abstract boolean shouldContinue();

    protected abstract void onBegin();

    protected abstract void onFinish();

    @Override
    public void start() {
        // The display and push session are set up on the calling thread, before the new thread
        // exists, so start must be called where the intended display is the default.
        this.display = Display.getDefault();
        this.pushSession = new ServerPushSession();
        this.pushSession.start();
        super.start();
    }

    private void loop() {
        // When flags is non-null, the loop makes at most one pass and posts the update even if
        // work finished the run.
        var flags = BaseDialog.getFlags();

        // display disposed
        if (this.display.isDisposed()) {
            return;
        }

        // onBegin is queued rather than awaited, so work may start before it runs.
        this.display.asyncExec(this::onBegin);

        if (this.interval == 0) {
            // one shot
            this.work();

            // The display is checked again because it may be disposed while work runs.
            if (this.display.isDisposed()) {
                return;
            }

            this.display.asyncExec(() -> {
                runInSession();
                this.onFinish();
            });

            return;
        }

        try {
            sleep(this.initialDelay);
        }
        catch (InterruptedException e) {
            // interruption ignored
        }

        while (!this.stopped) {
            if (!shouldContinue()) {
                break;
            }

            this.work();

            // shouldContinue is evaluated again after work, so it may be called twice per pass.
            boolean finished = this.stopped || this.display.isDisposed() || !this.shouldContinue();
            if (finished && flags == null) {
                break;
            }

            this.display.asyncExec(this::runInSession);

            try {
                // Interruptions are swallowed, so requestStop takes effect only after the current
                // sleep ends.
                sleep(interval);
            }
            catch (InterruptedException e) {
                // interruption ignored
            }

            this.tickCount++;

            if (flags != null) {
                break;
            }
        }

        // onFinish is posted only while the display is still alive.
        if (!this.display.isDisposed()) {
            this.display.asyncExec(this::onFinish);
        }
    }

    @Override
    public void run() {
        try {
            loop();
        }
        catch (Exception e) {
            return;
        }
        finally {
            // This cleanup runs whether loop returns normally or throws.
            this.stopped = true;
            this.pushSession.stop();
        }
    }

    public void requestStop() {
        this.stopped = true;
    }
}
