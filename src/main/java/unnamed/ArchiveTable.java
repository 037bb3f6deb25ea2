package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.ConfigFlag;

import tobject.TObject;
import tobject.TResult;

/**
 * The backup objects read for archived file spaces; a double click shows an object with its versions,
 * Restore... restores the list, Delete takes an object off it.
 */
class ArchiveTable extends BasePage {
    final SyncSettingsPanel panel;

    ArchiveTable(SyncSettingsPanel panel, Composite parent, String[] columns, EnumSet<ConfigFlag> flags) {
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
        if (panel.archiveItems == null) {
            panel.archiveItems = new TResult();
        }
        return panel.archiveItems;
    }

    @Override
    public TResult getData() {
        return getRows();
    }

    @Override
    protected void onEdit(TObject row) {
        new DetailDialog4(panel, row).open();
    }

    @Override
    protected void onDelete(TObject row) {
        getRows().removeRow(row);
        refresh(true);
    }
}
