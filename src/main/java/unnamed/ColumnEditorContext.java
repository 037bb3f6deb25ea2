package unnamed;

import shop.CounterBox;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/**
 * Host of a server's storage pool table: the pools, read when the view opens, the box that shows the utilization
 * (%) of the pool last opened, and the dialog with a pool's full definition.
 */
class ColumnEditorContext {
    final TResult result;
    final Handler handler;
    CounterBox counter;

    ColumnEditorContext(TreeMenuPage menu) throws ServiceException {
        menu.session.setMode(Mode.STGPOOLS);
        // read afresh: the rows are not the cache's, so the table may add a column of its own
        result = menu.session.loadBaseResult(false);
        handler = new Handler(menu.session);
    }

    final class Handler {
        private final Session2 session;

        Handler(Session2 session) {
            this.session = session;
        }

        void showDetails(TObject pool) {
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
