package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.ConfigFlag;

import tobject.TObject;
import tobject.TResult;

/**
 * The restore list of the details tab: backed-up file spaces, each with the backup it comes from. A double
 * click edits an entry's restore options, Restore... restores the list, Delete takes an entry off it.
 */
class HistoryTable extends BasePage {
    final SyncSettingsPanel panel;

    HistoryTable(SyncSettingsPanel panel, Composite parent, String[] columns, EnumSet<ConfigFlag> flags) {
        this.panel = panel;
        super(parent, columns, flags);
    }

    @Override
    protected void buildToolbar() {
        super.buildToolbar();
        addToolItem("Restore...").addListener(SWT.Selection,
                (Listener & Serializable) e -> BackupTable.restore(panel, getRows()));
    }

    @Override
    protected TResult loadData() {
        if (panel.historyResults == null) {
            panel.historyResults = new TResult();
        }
        return panel.historyResults;
    }

    @Override
    public TResult getData() {
        return getRows();
    }

    @Override
    protected void onEdit(TObject row) {
        if (new EditDialog(panel, row).open() == Window.OK) {
            reload(false);
        }
    }

    @Override
    protected void onDelete(TObject row) {
        getRows().removeRow(row);
        refresh(true);
    }
}
