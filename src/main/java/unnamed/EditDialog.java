/*
 * Builds one text field per plain entry of a restore-list item. On OK it writes the trimmed texts
 * back into that same item, so the panel's list sees the edits. Nested entries are not shown and
 * stay as they are.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import shop.ResultDialog;
import shop.TextField2;
import shop.Widgets;

import tobject.TObject;
import tobject.Value;

/**
 * Edits the entries of an object on a restore list before it is restored (e.g. narrows its path).
 */
class EditDialog extends ResultDialog {
    private final TObject item;
    private final Map<String, TextField2> fields = new LinkedHashMap<>();

    EditDialog(SyncSettingsPanel panel, TObject item) {
        super("Restore entry");
        this.item = item;
        // The panel's backup label is appended in parentheses only when it is not empty.
        setAreaTitle("Entry to restore" + (panel.backupLabel.isEmpty() ? "" : " (" + panel.backupLabel + ")"));
        setWidth(560);
    }

    @Override
    protected void fillContent(Composite container) {
        Composite grid = Widgets.createGrid(container, 2);
        for (Map.Entry<String, Value> e : item) {
            if (e.getValue().object == null) {
                fields.put(e.getKey(), new TextField2(grid, e.getKey().toLowerCase().replace('_', ' '),
                        e.getValue().stringValue, 1024));
            }
        }
    }

    @Override
    protected boolean checkInput() {
        // There is no validation: a cleared field stores an empty string, and OK always closes the
        // dialog.
        fields.forEach((key, field) -> item.put(key, field.getText().trim()));
        return true;
    }
}
