package shop;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.service.ServerPushSession;
import org.eclipse.rap.rwt.service.UISession;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

import tobject.TResult;

// Reads a page's rows off the UI thread and hands them back to the page through RAP's server push.
public class TaskRunner {
    private final BasePage page;
    private final String title;
    private final Object context;

    public TaskRunner(BasePage page, String title) {
        this(page, title, null);
    }

    // Runs with the same non-text context (a server connection) never run at the same time.
    public TaskRunner(BasePage page, String title, Object context) {
        this.page = page;
        this.title = title == null ? "" : title;
        this.context = context;
    }

    public void start() {
        Display display = page.getOwner().getDisplay();
        UISession session = RWT.getUISession(display);
        ServerPushSession push = new ServerPushSession();
        push.start();
        page.setBusy(true);
        page.loaders++;
        Thread worker = new Thread(() -> session.exec(() -> {
            AtomicReference<TResult> rows = new AtomicReference<>();
            AtomicReference<RuntimeException> failure = new AtomicReference<>();
            try {
                if (context != null && !(context instanceof CharSequence)) {
                    synchronized (context) {
                        rows.set(load(display, page::fetchRows));
                    }
                } else {
                    rows.set(load(display, page::fetchRows));
                }
            } catch (RuntimeException e) {
                failure.set(e);
            }
            if (display.isDisposed()) {
                return;
            }
            display.asyncExec(() -> {
                try {
                    page.loaders--;
                    if (!page.getOwner().isDisposed()) {
                        page.setBusy(false);
                        if (failure.get() == null) {
                            page.showRows(rows.get());
                        } else {
                            Widgets.showError(title + ": " + failure.get().getMessage());
                        }
                    }
                } finally {
                    push.stop();
                }
            });
        }), "TaskRunner " + title);
        worker.setDaemon(true);
        worker.start();
    }

    public void run() {
        start();
    }

    public void execute() {
        start();
    }

    public void open() {
        start();
    }

    public void show() {
        start();
    }

    // Calls the loader in this worker thread; a loader that reads widgets runs on the UI thread instead.
    static <T> T load(Display display, Supplier<T> loader) {
        try {
            return loader.get();
        } catch (SWTException e) {
            if (e.code != SWT.ERROR_THREAD_INVALID_ACCESS) {
                throw e;
            }
            AtomicReference<T> result = new AtomicReference<>();
            display.syncExec(() -> result.set(loader.get()));
            return result.get();
        }
    }
}
