package unnamed;

import app.ActionRunner;

import shop.BasePage;
import shop.Task;
import shop.Widgets;

import tobject.TResult;

/** Runs a page's request on its server off the UI thread, then shows the rows on the page. */
class DataLoader extends Task {
    private final BasePage page;
    private final ActionRunner query;
    private TResult rows;
    private String error;

    DataLoader(BasePage page, ActionRunner query) {
        this.page = page;
        this.query = query;
    }

    void load() {
        page.setBusy(true);
        start();
    }

    @Override
    protected void generate() {
        try {
            rows = query.execute();
            rows.removeWhere(row -> row.isEmpty());
            if (rows.isFailed()) {
                error = rows.joinMessages();
            }
        } catch (ServiceException e) {
            error = e.getMessage();
        }
    }

    @Override
    protected void release() {
        if (page.isDisposed()) {
            return;
        }
        page.setBusy(false);
        if (error != null) {
            Widgets.showError(error);
        } else {
            page.showRows(rows);
        }
    }
}
