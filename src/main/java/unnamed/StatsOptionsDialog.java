/*
 * Runs a dialog for the generate command. The pool and node fields list the values found in the
 * page's joined rows, and the file space field starts as *. On OK, checkInput() sends the command
 * and shows the reply, then marks the statistics list for rereading and reloads the page's table.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.ComboField;
import shop.ResultDialog;
import shop.TextField2;
import shop.Widgets;

import tobject.TResult;

/**
 * Has the server generate deduplication statistics for a pool and a node (all or one file space), then reads
 * the statistics page afresh.
 */
class StatsOptionsDialog extends ResultDialog {
    private final StatsReportState state;
    private ComboField pool;
    private ComboField node;
    private TextField2 space;

    StatsOptionsDialog(StatsReportState state) {
        super("Deduplication statistics");
        this.state = state;
        setAreaTitle("Generate statistics on " + state.dataModel.session.getName());
        setSaveOnOk(true);
        setWidth(520);
    }

    @Override
    protected void fillContent(Composite container) {
        // The choices come from state.result, the rows of the last prepare(). Only pools and nodes
        // already on the page are offered, and an empty result gives empty lists.
        TResult rows = state.result;
        Composite grid = Widgets.createGrid(container, 2);
        pool = new ComboField(grid, "Storage pool", ComboField.optionsOf(rows.getColumnValues(StatsReportState.POOL)), "");
        node = new ComboField(grid, "Node", ComboField.optionsOf(rows.getColumnValues(StatsReportState.NODE)), "");
        space = new TextField2(grid, "File space (* for all)", "*", 1024);
    }

    @Override
    protected boolean checkInput() {
        // All three fields are checked, so one invalid field keeps the dialog open without
        // contacting the server.
        if (!isInputValid(pool) || !isInputValid(node) || !isInputValid(space)) {
            return false;
        }
        try {
            // The command runs inside checkInput(), so a failure keeps the dialog open and returns
            // whatever showError gives back.
            TResult reply = state.dataModel.session.ask("generate dedupstats " + NodeDialog.arg(pool.getValue())
                    + " " + NodeDialog.arg(node.getValue()) + " " + NodeDialog.arg(space.getText()));
            setResult(reply);
        } catch (ServiceException e) {
            return Widgets.showError(e.getMessage());
        }
        // This runs only after a successful command. The table is reloaded only if createPage()
        // has already stored a page in state.
        state.dataModel.load(Mode.DEDUPSTATVM);
        if (state.page != null) {
            state.page.reloadTable();
        }
        return true;
    }
}
