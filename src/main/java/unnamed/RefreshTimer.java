/*
 * While the monitor runs, work reloads its status, sessions and result off the UI thread on each
 * tick, and update redraws the monitor only after a successful load. For a form, work does
 * nothing; update alone adds new messages through ColumnRefresher when the form includes all
 * messages and its table is a TableRowEditor. The thread continues while the chart host or the
 * table view exists.
 */
package unnamed;

import org.eclipse.swt.widgets.Control;

import shop.TimedThread;

/**
 * Live refresh of a monitor page at a fixed interval: the sessions monitor reads status and sessions again off the
 * UI thread and redraws its chart and tables; the activity log page adds the newest messages to its message table.
 */
class RefreshTimer extends TimedThread {

    private final MonitorPanel monitor;
    private final PageForm form;
    /**
     * volatile so that update sees what work wrote on the other thread.
     */
    private volatile boolean loaded;

    RefreshTimer(MonitorPanel monitor, String name, int interval, int delay) {
        super(name, interval, delay);
        this.monitor = monitor;
        this.form = null;
    }

    RefreshTimer(PageForm form, String name, int interval, int delay) {
        super(name, interval, delay);
        this.monitor = null;
        this.form = form;
    }

    @Override
    protected void work() {
        // Reset on each tick, so a failed or skipped load never redraws with the result of an
        // earlier one.
        loaded = false;
        if (monitor != null && monitor.running) {
            try {
                monitor.loadStatus();
                monitor.loadResults(false);
                monitor.initialResult = monitor.target.loadResult(false);
                // Both fields point to the same freshly loaded result.
                monitor.lastResult = monitor.initialResult;
                loaded = true;
            } catch (Exception e) {
                // the server did not answer: the page keeps what it shows
            }
        }
    }

    @Override
    protected void update() {
        if (!shouldContinue()) {
            return;
        }
        if (form != null) {
            if (form.includeAllFlag && form.tableView instanceof TableRowEditor messages) {
                new ColumnRefresher(messages, form.target).refresh();
            }
            return;
        }
        if (!loaded) {
            return;
        }
        monitor.updateButtons();
        // The chart is rebuilt from scratch: the old children are disposed, the new chart is
        // built, then it is laid out.
        for (Control child : monitor.chartHost.getChildren()) {
            child.dispose();
        }
        monitor.buildChart(monitor.chartHost);
        monitor.chartHost.layout(true, true);
        // Open is enabled only when the last result has rows.
        monitor.openButton.setEnabled(!monitor.lastResult.isEmpty());
        monitor.summaryView.reload(true);
        monitor.detailView.reload(true);
    }

    @Override
    protected boolean shouldContinue() {
        if (monitor != null) {
            return monitor.chartHost != null && !monitor.chartHost.isDisposed();
        }
        return form.tableView != null && !form.tableView.isDisposed();
    }

    @Override
    protected void onBegin() {
    }

    @Override
    protected void onFinish() {
    }
}
