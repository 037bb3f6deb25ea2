/*
 * Runs generate on a daemon worker inside the caller's UI session, then posts release to the UI
 * thread with asyncExec. A server-push session stays open until release ends, so the client
 * receives the result without a request of its own.
 */
package shop;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.service.ServerPushSession;
import org.eclipse.rap.rwt.service.UISession;
import org.eclipse.swt.widgets.Display;

// A piece of work that runs off the UI thread (generate) and then finishes on it (release).
public abstract class Task {
    private final IProgressMonitor monitor = new NullProgressMonitor();

    protected abstract void generate();

    protected abstract void release();

    protected IProgressMonitor getMonitor() {
        return monitor;
    }

    public void start() {
        // start must be called on the UI thread, where getCurrent returns the display that release
        // is later posted to.
        Display display = Display.getCurrent();
        UISession session = RWT.getUISession(display);
        ServerPushSession push = new ServerPushSession();
        push.start();
        Thread worker = new Thread(() -> session.exec(() -> {
            try {
                generate();
            } finally {
                // The finally runs even when generate throws, so the push session is always
                // stopped; if the display is disposed, release is skipped.
                if (display.isDisposed()) {
                    push.stop();
                } else {
                    display.asyncExec(() -> {
                        try {
                            release();
                        } finally {
                            push.stop();
                        }
                    });
                }
            }
        }), getClass().getSimpleName());
        // The worker is a daemon named after the subclass.
        worker.setDaemon(true);
        worker.start();
    }
}
