/*
 * Reads one storage pool's row when constructed and lists each of its properties as a labelled
 * value in a two-column table.
 */
package unnamed;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import shop.BaseDialog;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;

/** The full definition of a storage pool as the server reports it, one property a line. */
class DetailDialog2 extends BaseDialog {
    private final TObject pool;

    DetailDialog2(Session2 session, String poolName) throws ServiceException {
        super("Storage pool " + poolName, 700, 600);
        // Querying in the constructor means a missing pool fails before any dialog is built, with
        // the pool and server named in the message.
        TResult rows = session.findResult(Mode.STGPOOLS.command(poolName));
        if (rows.isEmpty() || rows.first().isEmpty())
            throw new ServiceException("", "storage pool " + poolName + " is not defined on " + session.getName(), "");
        pool = rows.first();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 1);
        Table table = new Table(panel, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        new TableColumn(table, SWT.LEFT).setText("Property");
        new TableColumn(table, SWT.LEFT).setText("Value");
        // Rows follow the order in which the pool's TObject iterates its entries.
        for (Map.Entry<String, Value> e : pool) {
            // The key's first letter stays, the rest is lowercased and underscores become spaces:
            // POOL_NAME shows as "Pool name".
            String label = e.getKey().charAt(0) + e.getKey().substring(1).toLowerCase().replace('_', ' ');
            new TableItem(table, SWT.NONE).setText(new String[] {label, e.getValue().stringValue});
        }
        // Packing after all rows are in sizes each column to its widest text.
        for (TableColumn c : table.getColumns())
            c.pack();
        return panel;
    }
}
