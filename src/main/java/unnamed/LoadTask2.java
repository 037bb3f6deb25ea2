package unnamed;

import shop.Task;
import shop.Widgets;

import tobject.TResult;

/** Reads the rows of a server's SQL table off the UI thread for the occupancy page, then shows them there. */
class LoadTask2 extends Task {
    private final ResultPanel2 page;
    private final String title;
    private final ExportChecker checker;
    private TResult rows;
    private String error;

    LoadTask2(ResultPanel2 page, String title, String detail, ExportChecker checker) {
        this.page = page;
        this.title = title + (detail == null || detail.isEmpty() ? "" : " " + detail);
        this.checker = checker;
    }

    void execute() {
        start();
    }

    @Override
    protected void generate() {
        try {
            rows = page.host.runner.session.findResult(checker.select());
            rows.removeWhere(row -> row.isEmpty());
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
            Widgets.showError(title + ": " + error);
            return;
        }
        page.host.result = rows;
        page.host.items.clear();
        page.host.items.addAll(rows.getDistinctValues("NODE_NAME"));
        page.host.fromField.setItems(page.host.items);
        page.reload(true);
    }
}
