/*
 * Keeps a storage pool table's rows and its detail handler. The constructor switches the session
 * to the pool list, read() reloads the rows into result, and Handler.showDetails updates the
 * utilization counter and opens the pool's DetailDialog2.
 */
package unnamed;

import shop.CounterBox;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/**
 * Host of a server's storage pool table: the pools, read on each read of the table, the box that shows the
 * utilization (%) of the pool last opened, and the dialog with a pool's full definition.
 */
class ColumnEditorContext {
    /**
     * Starts empty, so a table shown before read() has no rows; a failed read keeps the previous
     * rows.
     */
    TResult result = new TResult();
    final Handler handler;
    CounterBox counter;

    ColumnEditorContext(TreeMenuPage menu) {
        menu.session.setMode(Mode.STGPOOLS);
        handler = new Handler(menu.session);
    }

    // read afresh: the rows are not the cache's, so the table may add a column of its own
    void read() {
        try {
            result = handler.session.loadBaseResult(false);
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
    }

    final class Handler {
        private final Session2 session;

        Handler(Session2 session) {
            this.session = session;
        }

        void showDetails(TObject pool) {
            // counter stays null until it is set from outside, and a disposed box is skipped.
            if (counter != null && !counter.getControl().isDisposed())
                counter.setValue(pool.get("PCT_UTIL"));
            try {
                new DetailDialog2(session, pool.get("STORAGE_POOL_NAME")).open();
            } catch (ServiceException e) {
                Widgets.showError(e.getMessage());
            }
        }
    }
}
