/*
 * A table of servers. Selecting any row reloads the owner's item table, but only when that table
 * exists and is not disposed. The listener is cast to Listener & Serializable so the lambda itself
 * can be serialized.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.TablePanel;

import tobject.TResult;

/** The servers a report form covers, to pick from; picking one enables the server's item list. */
class SettingsTablePanel extends TablePanel {
    SettingsTablePanel(TabbedFormPage owner, Composite parent, TResult servers, String label, int rows) {
        super(parent, servers, label, rows);
        getTable().addListener(SWT.Selection, (Listener & Serializable) e -> {
            if (owner.itemTable != null && !owner.itemTable.isDisposed())
                owner.itemTable.reload(true);
        });
    }
}
