/*
 * A BackupTable variant over the panel's archived objects. It reads the panel's archiveItems list
 * instead of the selected items, and opens DetailDialog4 to edit a row.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.ConfigFlag;

import tobject.TObject;
import tobject.TResult;

/**
 * The backup objects read for archived file spaces; a double click shows an object with its versions,
 * Restore... restores the list, Delete takes an object off it.
 */
class ArchiveTable extends BackupTable {

    ArchiveTable(SyncSettingsPanel panel, Composite parent, String[] columns, EnumSet<ConfigFlag> flags) {
        super(panel, parent, columns, flags);
    }

    @Override
    protected TResult loadData() {
        // Created on first use and stored on the panel, so the panel and this table share one
        // list.
        if (panel.archiveItems == null) {
            panel.archiveItems = new TResult();
        }
        return panel.archiveItems;
    }

    @Override
    protected void onEdit(TObject row) {
        new DetailDialog4(panel, row).open();
    }
}
