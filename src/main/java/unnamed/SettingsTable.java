/*
 * Lists the panel's backupItems exactly as the panel holds them, filtered by a search over all
 * columns. Showing a row's details records its id and label on the panel, where the other tabs
 * read them. Editing a row adds a copy of it to the panel's history list.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.ConfigFlag;
import shop.LabelField;

import tobject.TObject;
import tobject.TResult;

/**
 * The client's backed-up file spaces. The selected one is the backup that the other tabs read objects of;
 * a double click puts it on the restore list of the details tab.
 */
class SettingsTable extends BasePage {
    final SyncSettingsPanel panel;

    SettingsTable(SyncSettingsPanel panel, Composite parent, String[] columns, EnumSet<ConfigFlag> flags) {
        this.panel = panel;
        super(parent, columns, flags);
    }

    @Override
    protected TResult loadData() {
        return panel.backupItems;
    }

    @Override
    protected boolean isVisible(TObject row) {
        return matchesSearch(row, columns.keySet().toArray(new String[0]));
    }

    @Override
    protected void fillDetails(Composite area, TObject row) {
        // The id falls back to the row's name. The label then falls back to the id just chosen, so
        // both are set even for a row without an id.
        panel.selectedBackupId = row.getNonEmpty("id", row.get("name"));
        panel.backupLabel = row.getNonEmpty("name", panel.selectedBackupId);
        new LabelField(createDetailArea(), "Selected backup", panel.backupLabel);
    }

    @Override
    protected void onEdit(TObject row) {
        panel.addHistoryItem(row.clone());
    }
}
