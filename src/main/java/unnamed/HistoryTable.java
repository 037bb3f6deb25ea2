/*
 * Shows the panel's historyResults list, and reloads after an EditDialog on a row ends with OK.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import shop.ConfigFlag;

import tobject.TObject;
import tobject.TResult;

/** The restore list of the details tab: backed-up file spaces, each with the backup it comes from. */
class HistoryTable extends BackupTable {

    HistoryTable(SyncSettingsPanel panel, Composite parent, String[] columns, EnumSet<ConfigFlag> flags) {
        super(panel, parent, columns, flags);
    }

    @Override
    protected TResult loadData() {
        // The empty list is created in the panel itself, so the panel and this table share one
        // instance from then on.
        if (panel.historyResults == null) {
            panel.historyResults = new TResult();
        }
        return panel.historyResults;
    }

    @Override
    protected void onEdit(TObject row) {
        // Cancelling the dialog leaves the table as it was.
        if (new EditDialog(panel, row).open() == Window.OK) {
            reload(false);
        }
    }
}
