/*
 * A table page over the panel's selectedItems list, which the panel adds to. Deleting a row
 * removes it from that shared list, and Restore... opens a RestoreDialog for all current rows.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.ConfigFlag;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/**
 * The restore list of the backup tab: the file spaces picked on the local tab. Restore... restores them,
 * Delete takes one off the list.
 */
class BackupTable extends BasePage {
    final SyncSettingsPanel panel;

    BackupTable(SyncSettingsPanel panel, Composite parent, String[] columns, EnumSet<ConfigFlag> flags) {
        // panel is set before super(...) runs, so it is already available to any overridden method
        // the base constructor calls.
        this.panel = panel;
        super(parent, columns, flags);
    }

    @Override
    protected void buildToolbar() {
        super.buildToolbar();
        // Passes the rows the table holds when the button is pressed.
        addToolItem("Restore...").addListener(SWT.Selection, (Listener & Serializable) e -> restore(panel, getRows()));
    }

    @Override
    protected TResult loadData() {
        // Created on first use and stored on the panel, so the panel and the table work on one
        // list.
        if (panel.selectedItems == null) {
            panel.selectedItems = new TResult();
        }
        return panel.selectedItems;
    }

    // the whole list, which the panel adds to
    @Override
    public TResult getData() {
        return getRows();
    }

    @Override
    protected void onDelete(TObject row) {
        // Removes the row from the shared list itself, so the panel sees the change too.
        getRows().removeRow(row);
        refresh(true);
    }

    static void restore(SyncSettingsPanel panel, TResult objects) {
        // An empty list shows a hint and opens no dialog.
        if (objects.isEmpty()) {
            Widgets.showInfo("Add the objects to restore to the list first (double click).");
            return;
        }
        new RestoreDialog(panel, objects).open();
    }
}
