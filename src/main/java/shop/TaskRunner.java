/*
 * Marks the page busy and raises its loader count on the UI thread, then reads the rows on the
 * worker. release lowers the count and shows either the rows or an error dialog. Reads that touch
 * widgets are repeated on the UI thread by load.
 */
package shop;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

import tobject.TResult;

// Reads a page's rows off the UI thread (a Task) and hands them back to the page.
public class TaskRunner extends Task {
    private final BasePage page;
    private final String title;
    private final Object context;
    private Display display;
    private TResult rows;
    private RuntimeException failure;

    public TaskRunner(BasePage page, String title) {
        this(page, title, null);
    }

    // Runs with the same non-text context (a server connection) never run at the same time.
    public TaskRunner(BasePage page, String title, Object context) {
        this.page = page;
        this.title = title == null ? "" : title;
        this.context = context;
    }

    @Override
    public void start() {
        // The display is taken on the UI thread in start, because generate needs it on the worker
        // to hand reads back.
        display = page.getOwner().getDisplay();
        failure = null;
        page.setBusy(true);
        // loaders counts runs in flight; release always lowers it again, even when the page's
        // owner is gone.
        page.loaders++;
        super.start();
    }

    @Override
    protected void generate() {
        try {
            if (context != null && !(context instanceof CharSequence)) {
                synchronized (context) {
                    rows = load(display, this::read);
                }
            } else {
                rows = load(display, this::read);
            }
        } catch (RuntimeException e) {
            // Only RuntimeExceptions are kept; release then shows them instead of the rows.
            failure = e;
        }
    }

    // The rows to show: the page's own read, unless the loader reads them elsewhere (RowLoader: its host).
    protected TResult read() {
        return page.fetchRows();
    }

    // On the UI thread, also when the read failed.
    @Override
    protected void release() {
        page.loaders--;
        if (!page.getOwner().isDisposed()) {
            page.setBusy(false);
            if (failure == null) {
                page.showRows(rows);
            } else {
                // A title "Orders" with the failure message "timeout" shows "Orders: timeout"; a
                // null title gives ": timeout".
                Widgets.showError(title + ": " + failure.getMessage());
            }
        }
    }

    /**
     * run, execute, open and show each do nothing but call start.
     */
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
    public static <T> T load(Display display, Supplier<T> loader) {
        try {
            return loader.get();
        } catch (SWTException e) {
            // Any other SWT error is passed on unchanged.
            if (e.code != SWT.ERROR_THREAD_INVALID_ACCESS) {
                throw e;
            }
            AtomicReference<T> result = new AtomicReference<>();
            // The loader runs a second time, now on the UI thread. syncExec blocks the worker
            // until it returns, and the AtomicReference carries the value out of the lambda.
            display.syncExec(() -> result.set(loader.get()));
            return result.get();
        }
    }
}
