/*
 * read runs the checker's select through the host's session. show stores the rows on the host,
 * rebuilds the host's distinct node names for the from field, and reloads the page. Errors are
 * shown prefixed with the title.
 */
package unnamed;

import tobject.TResult;

/** Reads the rows of a server's SQL table off the UI thread for the occupancy page, then shows them there. */
class LoadTask2 extends DataLoader {
    private final ResultPanel2 page;
    private final String title;
    private final ExportChecker checker;

    LoadTask2(ResultPanel2 page, String title, String detail, ExportChecker checker) {
        super(page);
        this.page = page;
        // A null or empty detail leaves the title alone. For example, title "Occupancy" with
        // detail "X" gives "Occupancy X".
        this.title = title + (detail == null || detail.isEmpty() ? "" : " " + detail);
        this.checker = checker;
    }

    void execute() {
        start();
    }

    @Override
    TResult read() throws ServiceException {
        return page.host.runner.session.findResult(checker.select());
    }

    @Override
    void showError(String error) {
        super.showError(title + ": " + error);
    }

    @Override
    void show(TResult rows) {
        page.host.result = rows;
        page.host.items.clear();
        page.host.items.addAll(rows.getDistinctValues("NODE_NAME"));
        page.host.fromField.setItems(page.host.items);
        page.reload(true);
    }
}
