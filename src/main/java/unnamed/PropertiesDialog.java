/*
 * Result dialog showing the server's detailed output for the file space selected on the page. show
 * checks the selection and sets the title before opening, and fillContent reads the same selection
 * again while the dialog builds.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import shop.ResultDialog;

import tobject.TObject;

// The definition of the file space selected on a node's file space page, as the server prints it.
class PropertiesDialog extends ResultDialog {
    private final ResultTablePage page;
    private final Session2 connection;

    PropertiesDialog(ResultTablePage page, Session2 connection) {
        super("File space");
        this.page = page;
        this.connection = connection;
    }

    void show() {
        TObject row = page.getSelectedObject();
        // With nothing selected, the page is reloaded and no dialog opens.
        if (row == null || row.isEmpty()) {
            page.reload(true);
            return;
        }
        setAreaTitle(row.get("NODE_NAME") + " " + row.get("FILESPACE_NAME"));
        open();
    }

    @Override
    protected void fillContent(Composite container) {
        TObject row = page.getSelectedObject();
        Text text = new Text(container, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_BOTH));
        // The file space name is quoted because it can contain spaces.
        text.setText(connection.request("query filespace " + row.get("NODE_NAME") + " \"" + row.get("FILESPACE_NAME")
                + "\" format=detailed"));
    }

    @Override
    protected boolean checkInput() {
        return true;
    }
}
