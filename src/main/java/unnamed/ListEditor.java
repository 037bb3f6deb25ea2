/*
 * Keeps the names in an in-memory TResult under the column key taken from the first title. load
 * hands that same object to the page, so each add or remove edits it in place and reload(true)
 * then shows the change. getValues gives the owner a copy of the names.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.Column;
import shop.ConfigFlag;

import tobject.TObject;
import tobject.TResult;

/** A list of names the user adds to and removes from: the nodes a schedule form associates with the schedule. */
class ListEditor extends BasePage {
    private final String key;
    private final TResult values = new TResult();

    ListEditor(ExportSettingsPage owner, Composite parent, String[] titles) {
        super(parent, titles, EnumSet.of(ConfigFlag.NO_DETAILS));
        // The key is parsed from the first title, so titles must hold at least one entry.
        this.key = Column.parse(titles[0]).key;
    }

    protected void init() {
        addButton("Add...").addListener(SWT.Selection, (Listener & Serializable) e -> add());
        addButton("Remove").addListener(SWT.Selection, (Listener & Serializable) e -> {
            // Every row whose key value matches a selected name is removed, duplicates included.
            List<String> names = getSelectedResult().getColumnValues(key);
            values.removeWhere(row -> names.contains(row.get(key)));
            reload(true);
        });
    }

    protected TResult load() {
        return values;
    }

    private void add() {
        InputDialog ask = new InputDialog(getShell(), "Add", "Names, apart by commas", "", null);
        if (ask.open() != Window.OK)
            return;
        // Input is split on commas and whitespace, each name is upper-cased, and names already
        // present are skipped. getValues is read again for each name, so repeats within one input
        // are caught too. For example, "a, b a" adds A and B once each.
        for (String name : ask.getValue().split("[,\\s]+"))
            if (!name.isBlank() && !getValues().contains(name.trim().toUpperCase()))
                values.add(new TObject().put(key, name.trim().toUpperCase()));
        reload(true);
    }

    List<String> getValues() {
        return new ArrayList<>(values.getColumnValues(key));
    }
}
