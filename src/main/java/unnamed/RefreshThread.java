/*
 * On each tick, work calls the tab's or report's loadData. update redraws the panels only when
 * that load succeeded and the panel still exists, and the thread stops once the panel is disposed.
 * The two constructors differ only in what they load and how they redraw.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.TimedThread;

/** Reloads a summary page in the background at a fixed interval and draws its panels again. */
class RefreshThread extends TimedThread {

    private final Composite panel;
    private final Loader loader;
    private final Runnable redraw;

    @FunctionalInterface
    private interface Loader {
        void load() throws Exception;
    }

    RefreshThread(SummaryTab tab, String name, int interval, int delay) {
        super(name, interval, delay);
        this.panel = tab.content;
        this.loader = tab::loadData;
        this.redraw = tab::buildSummaryPanels;
    }

    RefreshThread(ReportPanel report, String name, int interval, int delay) {
        super(name, interval, delay);
        this.panel = report.contentPanel;
        this.loader = report::loadData;
        // The report's old panels are disposed before new ones are built, so panels are not added
        // twice, and the layout pass sizes the new ones.
        this.redraw = () -> {
            for (Control child : report.contentPanel.getChildren()) {
                child.dispose();
            }
            report.buildSummaryPanels(report.contentPanel);
            report.contentPanel.layout(true, true);
        };
    }

    private boolean loaded;

    @Override
    protected void work() {
        try {
            loader.load();
            loaded = true;
        } catch (Exception e) {
            // On failure the panel keeps its last drawing.
            loaded = false;
        }
    }

    @Override
    protected void update() {
        if (loaded && !panel.isDisposed()) {
            redraw.run();
        }
    }

    @Override
    protected boolean shouldContinue() {
        return !panel.isDisposed();
    }

    @Override
    protected void onBegin() {
    }

    @Override
    protected void onFinish() {
    }
}
