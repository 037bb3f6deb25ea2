/*
 * Runs a page's read in two steps. load marks the page busy and starts the task, generate stores
 * either the rows or the error, and release shows one of them.
 */
package unnamed;

import shop.BasePage;
import shop.Task;
import shop.Widgets;

import tobject.TResult;

/**
 * Runs a page's request on its server off the UI thread, then shows the rows on the page. The other page loaders
 * extend it with their own read and show steps; an error the read hits is shown instead of the rows.
 */
class DataLoader extends Task {
    private final BasePage page;
    private final ActionRunner query;
    private TResult rows;
    private String error;

    DataLoader(BasePage page, ActionRunner query) {
        this.page = page;
        this.query = query;
    }

    DataLoader(BasePage page) {
        // With a null query, read must be overridden, because the default read calls
        // query.execute.
        this(page, null);
    }

    void load() {
        page.setBusy(true);
        start();
    }

    // off the UI thread: the rows to show
    TResult read() throws ServiceException {
        return query.execute();
    }

    // on the UI thread, once the rows are read without error
    void show(TResult rows) {
        page.showRows(rows);
    }

    void showError(String error) {
        Widgets.showError(error);
    }

    @Override
    protected void generate() {
        try {
            rows = read();
        } catch (ServiceException e) {
            // Only a ServiceException is kept; its message is what showError displays.
            error = e.getMessage();
        }
    }

    @Override
    protected void release() {
        // A closed page gets nothing, and its busy flag is not cleared either.
        if (page.isDisposed()) {
            return;
        }
        page.setBusy(false);
        if (error != null) {
            showError(error);
        } else {
            show(rows);
        }
    }
}
