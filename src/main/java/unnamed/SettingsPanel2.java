/*
 * Opens a form with one multi-line entries field. save quotes each non-blank trimmed line and
 * sends a single define command: kind, owner name, then the entries joined by commas. open reloads
 * the page only when the form reports success.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.MultiLineField;
import shop.Widgets;

import tobject.TObject;

/**
 * Adds entries to the object a list belongs to (DEFINE kind owner entries), e.g. directories to a storage pool: one
 * entry per line. The list reads its rows again afterwards.
 */
class SettingsPanel2 {
    private final Session2 session;
    private final TObject owner;
    private final BasePage page;
    private MultiLineField entriesField;

    SettingsPanel2(Session2 session, TObject owner, BasePage page) {
        this.session = session;
        this.owner = owner;
        this.page = page;
    }

    static String ownerName(TObject owner) {
        String name = RetentionSetEditDialog.value(owner, "POOL_NAME");
        // The owner name is POOL_NAME. If that is empty, it is the trimmed first value of the
        // owner; an empty owner yields an empty name.
        return !name.isEmpty() || owner.isEmpty() ? name : owner.iterator().next().getValue().stringValue.trim();
    }

    boolean open() {
        BasePage2.Form form = new BasePage2.Form(session, this::fill, this::save);
        form.setTitle("Add to " + ownerName(owner));
        form.setMessage("One " + NewItemDialog.kind(session) + " per line.");
        boolean added = form.openDialog();
        if (added)
            page.reload(true);
        return added;
    }

    private void fill(Composite parent) {
        entriesField = new MultiLineField(Widgets.createGrid(parent, 2), "Entries", "", 4000).grabSpace();
    }

    private boolean save() {
        List<String> entries = new ArrayList<>();
        for (String line : entriesField.getText().split("\\R"))
            if (!line.isBlank())
                entries.add(QueryDialog.quote(line.trim()));
        if (entries.isEmpty()) {
            Widgets.showError("Give at least one entry.");
            return false;
        }
        // What NewItemDialog.ask returns decides whether the form reports success.
        return NewItemDialog.ask(session, () -> session.ask(
                "define " + NewItemDialog.kind(session) + " " + ownerName(owner) + " " + String.join(",", entries)));
    }
}
