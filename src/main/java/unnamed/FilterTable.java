/*
 * Shows the panel's archiveResults. A row stays visible when the search matches any of its
 * columns. Editing a row hands a copy of it to the panel.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.ConfigFlag;

import tobject.TObject;
import tobject.TResult;

/** The client's archived file spaces; a double click reads the object for the chosen backup onto the history tab. */
class FilterTable extends BasePage {
    final SyncSettingsPanel panel;

    FilterTable(SyncSettingsPanel panel, Composite parent, String[] columns, EnumSet<ConfigFlag> flags) {
        this.panel = panel;
        super(parent, columns, flags);
    }

    @Override
    protected TResult loadData() {
        return panel.archiveResults;
    }

    @Override
    protected boolean isVisible(TObject row) {
        return matchesSearch(row, columns.keySet().toArray(new String[0]));
    }

    @Override
    protected void onEdit(TObject row) {
        // The panel gets a clone, so later changes to its item do not alter the table's row.
        panel.addArchiveItem(row.clone());
    }
}
