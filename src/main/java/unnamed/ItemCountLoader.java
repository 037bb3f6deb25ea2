/*
 * work reads the session's result off the UI thread. update then stores it in the page's parent
 * and reloads the page. A failed read leaves the page unchanged.
 */
package unnamed;

import tobject.TResult;

/** Reads the rows of the monitor's second table again off the UI thread, then shows them. */
class ItemCountLoader extends RefreshTask {

    private final ItemCountPage countPage;
    private final Session2 session;
    private TResult rows;

    ItemCountLoader(ItemCountPage page, Session2 session) {
        // The task's name includes the session's name, for example "monitor-" followed by that
        // name.
        super(page, "monitor-" + session.getName());
        this.countPage = page;
        this.session = session;
    }

    @Override
    protected void work() {
        try {
            rows = session.loadResult(false);
        } catch (ServiceException e) {
            // A null result marks the failure, and update skips it.
            rows = null;
        }
    }

    @Override
    protected void update() {
        if (rows != null && !countPage.isDisposed()) {
            // initialResult is set before the reload, so the reload shows the rows just read.
            countPage.parent.initialResult = rows;
            countPage.reload(true);
        }
    }
}
