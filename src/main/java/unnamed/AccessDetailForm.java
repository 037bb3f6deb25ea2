/*
 * Fills a six-row list, without details or toolbar, with only the servers whose store_id equals
 * the store_id of the access entry given at construction. Because that entry is fixed, every
 * reload filters the full server list again for the same store.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import app.Startup;

import shop.BasePage;
import shop.ConfigFlag;

import tobject.TObject;
import tobject.TResult;

/** Below the access list: the backup servers of the selected entry's store, which that user may see. */
class AccessDetailForm extends BasePage {
    private final TObject access;

    AccessDetailForm(AccessListPanel panel, Composite parent, String[] columns, TObject access) {
        super(parent, columns, EnumSet.of(ConfigFlag.NO_DETAILS, ConfigFlag.NO_TOOLBAR));
        this.access = access;
        setRowCount(6);
    }

    @Override
    protected TResult getResult() {
        TResult servers = Startup.sessionStore.findAll();
        String store = access.get("store_id");
        servers.removeWhere(s -> !s.get("store_id").equals(store));
        return servers;
    }
}
