/*
 * Deletes the statistics of the selected row. open() reads pool, node and file space from the
 * page's selected row and asks the user to confirm. It then sends the delete command through the
 * model's session and marks the statistics list for rereading.
 */
package unnamed;

import shop.ResultDialog;
import shop.Widgets;

import tobject.TObject;

/** Deletes the deduplication statistics of the row selected on a statistics page, after asking. */
class StatsEditDialog {
    private final StatsReportState.Model model;
    private final StatsReportPage page;

    StatsEditDialog(StatsReportState.Model model, StatsReportPage page) {
        this.model = model;
        this.page = page;
    }

    /**
     * Returns true only after the command ran and the reload was requested. It returns false for
     * an incomplete row or a declined question, and whatever showError gives back when the server
     * fails.
     */
    boolean open() {
        TObject row = page.getSelectedObject();
        String pool = row.get(StatsReportState.POOL);
        String node = row.get(StatsReportState.NODE);
        String space = row.get(StatsReportState.FILESPACE);
        // All three values become arguments of the command, so an empty one stops here before
        // anything is sent.
        if (pool.isEmpty() || node.isEmpty() || space.isEmpty()) {
            Widgets.showInfo("Select a row with a pool, a node and a file space.");
            return false;
        }
        if (!Widgets.confirm("Delete the deduplication statistics of " + node + ", file space " + space
                + " in pool " + pool + "?")) {
            return false;
        }
        try {
            // Each value goes through NodeDialog.arg before it joins the command, and the server's
            // answer is shown in a result dialog.
            ResultDialog.showResult(model.session.ask("delete dedupstats " + NodeDialog.arg(pool) + " " + NodeDialog.arg(node)
                    + " " + NodeDialog.arg(space)));
            // The cached statistics list is dropped here, so the next rows(DEDUPSTATVM) reads it
            // again.
            model.load(Mode.DEDUPSTATVM);
            return true;
        } catch (ServiceException e) {
            return Widgets.showError(e.getMessage());
        }
    }
}
