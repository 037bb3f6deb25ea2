package unnamed;

import shop.TimedThread;
import tobject.TResult;

/**
 * Reads the rows of the monitor's second table again off the UI thread, then shows them.
 */
class ItemCountLoader extends TimedThread {

    private final ItemCountPage page;
    private final Session2 session;
    private TResult rows;

    ItemCountLoader(ItemCountPage page, Session2 session) {
        super("monitor-" + session.getName(), 0);
        this.page = page;
        this.session = session;
    }

    @Override
    protected void work() {
        try {
            rows = session.loadResult(false);
        } catch (ServiceException e) {
            rows = null;
        }
    }

    @Override
    protected void update() {
        if (rows != null && !page.isDisposed()) {
            page.parent.initialResult = rows;
            page.reload(true);
        }
    }

    @Override
    protected boolean shouldContinue() {
        return !page.isDisposed();
    }

    @Override
    protected void onBegin() {
        page.setBusy(true);
    }

    @Override
    protected void onFinish() {
        if (!page.isDisposed()) {
            page.setBusy(false);
        }
    }
}
