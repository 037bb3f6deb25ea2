/*
 * Runs once for a page: onBegin marks the page busy and work reads the monitor's status and
 * sessions. update reloads the page only when the reading succeeded and the page still exists, and
 * onFinish clears busy unless the page is gone.
 */
package unnamed;

import shop.BasePage;
import shop.TimedThread;

/**
 * Reads the server's sessions again off the UI thread, then shows them in the sessions table. The other one-shot
 * page loaders extend it for the page's busy state and its end when the page is closed.
 */
class RefreshTask extends TimedThread {

    private final BasePage page;
    private final MonitorPanel monitor;
    private boolean loaded;

    RefreshTask(CacheSizePage page, MonitorPanel monitor) {
        super("sessions-" + monitor.target.getName(), 0);
        this.page = page;
        this.monitor = monitor;
    }

    // for loaders that read and show rows their own way
    RefreshTask(BasePage page, String name) {
        super(name, 0);
        this.page = page;
        this.monitor = null;
    }

    @Override
    protected void work() {
        try {
            monitor.loadStatus();
            monitor.loadResults(false);
            // Any exception leaves loaded false, so update skips the reload and the page keeps its
            // rows.
            loaded = true;
        } catch (Exception e) {
            loaded = false;
        }
    }

    @Override
    protected void update() {
        if (loaded && !page.isDisposed()) {
            page.reload(true);
        }
    }

    @Override
    protected boolean shouldContinue() {
        // A closed page ends the loader.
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
