/*
 * On every tick, work adds the tick to waited. It asks the client for its tasks only when the
 * interval has passed or the panel flagged a change or a started restore. update then refreshes
 * the table and, after a restore, selects the tasks tab.
 */
package unnamed;

import org.eclipse.swt.widgets.TabItem;

import shop.TimedThread;

import tobject.TObject;

/** Reads a client's restore tasks through its REST service each interval, or at the next tick when a change asks. */
class RefreshTask3 extends TimedThread {
    private final SyncSettingsPanel panel;
    private final int interval;
    private final int tick;
    private int waited;
    private boolean loaded;
    private boolean showTasks;

    RefreshTask3(SyncSettingsPanel panel, String name, Integer interval, int tick) {
        super(name, tick, tick);
        this.panel = panel;
        this.interval = interval;
        this.tick = tick;
        // Starting at the full interval makes the first tick load at once; with interval 30 and
        // tick 5, the later loads come every sixth tick.
        this.waited = interval;
    }

    @Override
    protected void work() {
        waited += tick;
        boolean restore = panel.restoreStarted;
        loaded = false;
        if (!panel.active && !restore && waited < interval) {
            return;
        }
        // The flags and the wait are cleared before the request, so a failed request is not
        // repeated until the interval passes again.
        panel.active = false;
        panel.restoreStarted = false;
        waited = 0;
        TObject reply = panel.restClient.getTasks();
        if (panel.restClient.isOk()) {
            panel.localResults = DetailTable2.rowsOf(reply);
            loaded = true;
            // Stays true across loads until an update shows the tab.
            showTasks = showTasks || restore;
        }
    }

    @Override
    protected void update() {
        if (!loaded || panel.syncTable.isDisposed()) {
            return;
        }
        panel.syncTable.refresh(true);
        TabItem tasks = panel.dropboxTab;
        if (showTasks && tasks != null && !tasks.isDisposed()) {
            tasks.getParent().setSelection(tasks);
        }
        showTasks = false;
    }

    @Override
    protected boolean shouldContinue() {
        return !panel.syncTable.isDisposed();
    }

    @Override
    protected void onBegin() {
    }

    @Override
    protected void onFinish() {
    }
}
