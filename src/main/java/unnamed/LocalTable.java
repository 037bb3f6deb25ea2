/*
 * Uses the panel's localItems as its rows. A row stays visible only when it matches the search
 * text in one of the page's columns. Editing a row passes it to the panel's addLocalItem.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.ConfigFlag;

import tobject.TObject;
import tobject.TResult;

/** The client's local file spaces; a double click puts one on the restore list of the backup tab. */
class LocalTable extends BasePage {
    final SyncSettingsPanel panel;

    LocalTable(SyncSettingsPanel panel, Composite parent, String[] columns, EnumSet<ConfigFlag> flags) {
        this.panel = panel;
        super(parent, columns, flags);
    }

    @Override
    protected TResult loadData() {
        return panel.localItems;
    }

    @Override
    protected boolean isVisible(TObject row) {
        return matchesSearch(row, columns.keySet().toArray(new String[0]));
    }

    @Override
    protected void onEdit(TObject row) {
        panel.addLocalItem(row);
    }
}
