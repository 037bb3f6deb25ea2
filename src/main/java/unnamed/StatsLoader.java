/*
 * Runs a task over the page's model, titled with the session's name. Before each start it drops
 * every list the model has loaded, so the run reads them anew.
 */
package unnamed;

import shop.TaskRunner;

/** Reads a statistics page's lists afresh from the server off the UI thread and shows them. */
class StatsLoader extends TaskRunner {
    private final StatsReportState.Model model;

    StatsLoader(StatsReportPage page, StatsReportState.Model model) {
        super(page, "Statistics of " + model.session.getName(), model);
        this.model = model;
    }

    @Override
    public void start() {
        // reset() has to come before super.start(), so the run finds no list left cached from
        // earlier.
        model.reset();
        super.start();
    }
}
