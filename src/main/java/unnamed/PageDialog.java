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
import shop.BasePage;

import tobject.TObject;
import tobject.Value;

/** Shows every value of the row selected on a page of a server, caption beside value. */
class PageDialog extends BaseDialog {
    private final TObject row;

    PageDialog(BasePage page, Session2 context) {
        super(context.getName(), 640, 520);
        this.row = page.getSelected();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Table table = new Table(area, SWT.BORDER | SWT.FULL_SELECTION);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        table.setHeaderVisible(true);
        for (String caption : new String[] {"Field", "Value"}) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(caption);
            column.setWidth(caption.equals("Field") ? 200 : 400);
        }
        for (Map.Entry<String, Value> e : row) {
            new TableItem(table, SWT.NONE).setText(new String[] {row.describeValue(e.getKey()), e.getValue().stringValue});
        }
        return area;
    }
}
