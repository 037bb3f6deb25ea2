/*
 * Shows a form that pairs one user with one store and saves the pair through Startup.sessionStore,
 * either as a new access entry or as a change to the given one. The choices come from the store's
 * users and stores. matches() checks the picks, rejects a pair that another entry already holds,
 * saves, and reloads the saved row into result.
 */
package unnamed;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import app.Startup;

import shop.ComboField;
import shop.ItemEditor;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/** Lets a console user see the servers of a store: adds an entry to the access list (or changes one, as its subclass). */
class AddAccessDialog {
    private final TObject access;
    /**
     * Stays an empty object until a save succeeds, so result() after a cancelled dialog is empty.
     */
    private TObject result = new TObject();

    AddAccessDialog() {
        this(new TObject());
    }

    AddAccessDialog(TObject access) {
        this.access = access;
    }

    /** True when the entry was saved; result() then holds it as the access list shows it. */
    boolean open() {
        return new Form().openDialog();
    }

    TObject result() {
        return result;
    }

    private final class Form extends ItemEditor {
        /**
         * Read once when the form is built; the combo indexes map straight onto these rows, in the
         * order getColumnValues("name") gives them.
         */
        private final TResult users = Startup.sessionStore.findUsers();
        private final TResult stores = Startup.sessionStore.findStores();
        private ComboField userCombo;
        private ComboField storeCombo;

        Form() {
            super(access.isEmpty() ? "New access" : "Change access");
            setTitle("The user may see the backup servers of the store");
        }

        @Override
        protected void fillContent(Composite parent) {
            Composite grid = Widgets.createGrid(parent, 2);
            userCombo = new ComboField(grid, "User", List.copyOf(users.getColumnValues("name")), access.get("user_name"));
            storeCombo = new ComboField(grid, "Store", List.copyOf(stores.getColumnValues("name")), access.get("store_name"));
        }

        @Override
        protected boolean matches(TObject object) {
            int user = userCombo.getSelectionIndex();
            int store = storeCombo.getSelectionIndex();
            // A negative index means nothing is chosen in that combo.
            if (user < 0 || store < 0)
                return Widgets.showError("Choose a user and a store (the store's tool defines the stores).");
            int userId = users.getRow(user).getInt("id");
            int storeId = stores.getRow(store).getInt("id");
            TResult entries = Startup.sessionStore.accessList();
            TObject same = entries.findRowByKeys("user_id", String.valueOf(userId), "store_id", String.valueOf(storeId));
            // Another row with the same user and store blocks the save, unless its id is the
            // edited entry's own id, so an unchanged pair can be saved again.
            if (!same.isEmpty() && !same.get("id").equals(access.get("id")))
                return Widgets.showError("The user may see this store already.");
            // A new entry takes the id addAccess returns. A change maps updateAccess's boolean to
            // the existing id, or to null when it fails; null from either path means nothing was
            // saved.
            Long id = access.isEmpty() ? Startup.sessionStore.addAccess(userId, storeId)
                    : Startup.sessionStore.updateAccess(access.getInt("id"), userId, storeId) ? Long.valueOf(access.getInt("id")) : null;
            if (id == null)
                return Widgets.showError("The store could not save the entry; see the log.");
            // Reads the list again so that result holds the row as the server lists it, not the
            // values in the form.
            result = Startup.sessionStore.accessList().searchObj("id", String.valueOf(id));
            return true;
        }
    }
}
