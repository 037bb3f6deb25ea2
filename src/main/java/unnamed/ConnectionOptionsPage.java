/*
 * Changes the access of the entries picked on a page, all in one form. open checks that there is a
 * selection, fill builds the form and save sends the changes, and the page reloads after a change.
 * save sends one update per picked entry, naming it by its DIRECTORY value.
 */
package unnamed;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.ComboField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/**
 * Sets how the server may use the entries picked in a list (UPDATE kind owner entry ACCESS=...), e.g. the
 * directories of a storage pool: read and write, read only, unavailable or destroyed.
 */
class ConnectionOptionsPage {
    private static final List<String> ACCESS = List.of("READWRITE", "READONLY", "UNAVAILABLE", "DESTROYED");
    private final Session2 session;
    private final TObject owner;
    private final BasePage page;
    private ComboField accessField;

    ConnectionOptionsPage(Session2 session, TObject owner, BasePage page) {
        this.session = session;
        this.owner = owner;
        this.page = page;
    }

    boolean open() {
        // Without picked entries no form opens and false is returned.
        if (page.getData().isEmpty()) {
            Widgets.showInfo("Pick the entries to change first.");
            return false;
        }
        BasePage2.Form form = new BasePage2.Form(session, this::fill, this::save);
        form.setTitle("Access of " + page.getData().size() + " " + NewItemDialog.kind(session) + "(s)");
        form.setMessage("Entries that are not read-write take no new data.");
        boolean changed = form.openDialog();
        if (changed)
            page.reload(true);
        return changed;
    }

    private void fill(Composite parent) {
        // Starts at READWRITE, the first value of ACCESS.
        accessField = new ComboField(Widgets.createGrid(parent, 2), "Access", ACCESS, ACCESS.get(0));
    }

    private boolean save() {
        TResult picked = page.getData();
        // The picked rows are read once before the loop. Each update quotes the directory and uses
        // this session's kind word and the owner's name, e.g. update <kind> <owner> "/d1"
        // access=READONLY.
        return NewItemDialog.ask(session, () -> {
            for (TObject entry : picked)
                session.ask("update " + NewItemDialog.kind(session) + " " + SettingsPanel2.ownerName(owner) + " "
                        + QueryDialog.quote(RetentionSetEditDialog.value(entry, "DIRECTORY")) + " access="
                        + accessField.getValue());
        });
    }
}
