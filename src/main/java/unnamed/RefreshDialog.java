/*
 * Builds the dialog from the server's status read at construction, showing only entries whose key
 * contains LICENS. OK sends the audit command and shows its result, or keeps the dialog open with
 * the error.
 */
package unnamed;

import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import shop.ResultDialog;
import tobject.TObject;
import tobject.Value;

/** Has the server count its licensed use again (license audit); shows what the server's status says of licenses. */
class RefreshDialog extends ResultDialog {

    private final Session2 session;
    private final TObject status;

    RefreshDialog(Session2 session) throws ServiceException {
        super("License audit");
        this.session = session;
        // Read here, so a failing server throws before the dialog exists.
        this.status = session.getPreferences(false);
        setAreaTitle("Audit the licenses of " + session.getName());
        setWidth(520);
    }

    @Override
    protected void fillContent(Composite container) {
        for (Map.Entry<String, Value> entry : status) {
            // The substring matches keys containing either LICENSE or LICENSING; a key such as
            // LAST_LICENSE_AUDIT is shown as LAST LICENSE AUDIT: value.
            if (entry.getKey().contains("LICENS")) {
                Label label = new Label(container, SWT.WRAP);
                label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                label.setText(entry.getKey().replace('_', ' ') + ": " + entry.getValue().stringValue);
            }
        }
    }

    @Override
    protected boolean checkInput() {
        try {
            setResult(session.findResult("audit licenses"));
            return true;
        } catch (ServiceException e) {
            setMessage(e.getMessage(), IMessageProvider.ERROR);
            return false;
        }
    }
}
