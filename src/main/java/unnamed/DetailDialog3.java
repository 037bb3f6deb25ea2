/*
 * Builds a tabbed dialog of the server's status, database and option values, each read through the
 * page's session and shown as a name and value table. addTab turns a TObject into NAME and VALUE
 * rows and hands them to table, which builds the tab's control.
 */
package unnamed;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import shop.BaseDialog;
import tobject.TObject;
import tobject.TResult;
import tobject.Value;

/** All details of the server's overview: status, database and server options, each as a list of name and value. */
class DetailDialog3 extends BaseDialog {

    private final SummaryPage page;

    DetailDialog3(SummaryPage page) {
        super("Details of " + page.target.getName(), 760, 600);
        this.page = page;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        TabFolder folder = new TabFolder(parent, SWT.NONE);
        folder.setLayoutData(new GridData(GridData.FILL_BOTH));
        Session2 session = page.target;
        try {
            // true is the same flag that DataGateway passes as useCache to getStatistics.
            addTab(folder, "Status", session.getPreferences(true));
            addTab(folder, "Database", session.getStatistics(true));
            addTab(folder, "Options", session.getSettings(true));
        } catch (ServiceException e) {
            TabItem item = new TabItem(folder, SWT.NONE);
            item.setText("Error");
            // The label's parent is the folder, as a TabItem's control must be.
            Label label = new Label(folder, SWT.WRAP);
            label.setText(e.getMessage());
            item.setControl(label);
        }
        return folder;
    }

    private static void addTab(TabFolder folder, String title, TObject values) {
        TResult rows = new TResult();
        for (Map.Entry<String, Value> entry : values) {
            // stringValue gives the text shown under VALUE for each entry, in the TObject's own
            // order.
            rows.add(new TObject().put("NAME", entry.getKey()).put("VALUE", entry.getValue().stringValue));
        }
        TabItem item = new TabItem(folder, SWT.NONE);
        item.setText(title);
        item.setControl(table(folder, rows, "NAME", "VALUE"));
    }

    private static Table table(Composite parent, TResult rows, String... columns) {
        Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        for (String column : columns) {
            // Only underscores are replaced, so the NAME and VALUE headers appear as written.
            new TableColumn(table, SWT.LEFT).setText(column.replace('_', ' '));
        }
        for (TObject row : rows) {
            TableItem item = new TableItem(table, SWT.NONE);
            for (int i = 0; i < columns.length; i++) {
                // Cell i takes the row's value under columns[i], so columns decide both the
                // headers and the cell order.
                item.setText(i, row.get(columns[i]));
            }
        }
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
        return table;
    }
}
