/*
 * Lets an administrator pick an existing store by name, or type a new one, and tick the backup
 * servers that belong to it. Servers and stores are loaded once. One check box is made per server
 * in the same order, so check i always refers to servers row i. Choosing a store ticks its current
 * servers. On confirm, matches() adds the store if the name is new, moves only the servers whose
 * tick changed and reloads the panel.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Startup;

import shop.CheckField;
import shop.ItemEditor;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/** The stores of the access list: a store groups backup servers; the user names a store and checks its servers. */
class AccessToolDialog extends ItemEditor {
    private final AccessListTab host;
    private final AccessListPanel panel;
    private final TResult servers = Startup.sessionStore.findAll();
    private final List<CheckField> checks = new ArrayList<>();
    private TResult stores = Startup.sessionStore.findStores();
    private TextField storeField;

    AccessToolDialog(AccessListTab host, AccessListPanel panel) {
        super("Stores");
        this.host = host;
        this.panel = panel;
        setTitle("Choose a store or enter a new name, then check the servers it holds");
    }

    @Override
    protected void fillContent(Composite parent) {
        Composite grid = Widgets.createGrid(parent, 2);
        storeField = new TextField(grid, "Store", stores.getColumnValues("name"), "");
        storeField.addListener(SWT.Selection, (Listener & Serializable) e -> showServers());
        Composite list = Widgets.createGroup(parent, "Servers of the store", 2);
        for (TObject server : servers)
            checks.add(new CheckField(list, server.get("name") + "  " + server.get("host"), false));
        showServers();
    }

    private TObject store() {
        return stores.searchObj("name", storeField.getValue());
    }

    private void showServers() {
        // When the name matches no store the id is empty and every tick is cleared, so a new store
        // starts with no servers.
        String id = store().get("id");
        for (int i = 0; i < checks.size(); i++)
            checks.get(i).setSelection(!id.isEmpty() && servers.getRow(i).get("store_id").equals(id));
    }

    @Override
    protected boolean matches(TObject object) {
        if (!host.context.canEdit())
            return Widgets.showError("Only a system administrator changes the stores.");
        String name = storeField.getValue();
        if (name.isEmpty())
            return Widgets.showError("Choose a store or enter the name of a new one.");
        // With no store of that name, a new store is added and the id it returns is used;
        // otherwise the existing store's id is used.
        int storeId = store().isEmpty() ? 0 : store().getInt("id");
        if (store().isEmpty()) {
            Long id = Startup.sessionStore.addStore(name);
            if (id == null)
                return Widgets.showError("The store could not be saved; see the log.");
            storeId = id.intValue();
        }
        for (int i = 0; i < checks.size(); i++) {
            TObject server = servers.getRow(i);
            // Only servers whose tick differs from their current store are written. Unticking
            // writes store 0, which takes the server out of the store.
            boolean inStore = server.getInt("store_id") == storeId;
            if (checks.get(i).isChecked() != inStore)
                Startup.sessionStore.setServerStore(server.getInt("id"), checks.get(i).isChecked() ? storeId : 0);
        }
        // Reloaded so that store() finds a store just added under its name.
        stores = Startup.sessionStore.findStores();
        panel.reload(true);
        return true;
    }
}
