/*
 * Asks for the number of days the server keeps its activity log, prefilled from the current value,
 * and on OK sends it as a set actlogretention command. checkInput keeps the dialog open on a
 * number outside 1 to 9999 or when the server refuses, showing the reason at the field.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import shop.ResultDialog;

/** Sets how many days the server keeps its activity log; the number is checked before the server is asked. */
class ValidateDialog extends ResultDialog {

    private final Session2 session;
    private final String current;
    private Text days;

    ValidateDialog(Session2 session, String current) {
        super("Activity log retention");
        this.session = session;
        this.current = current == null ? "" : current.trim();
        setAreaTitle("Days the activity log of " + session.getName() + " is kept");
        setWidth(420);
    }

    @Override
    protected void fillContent(Composite container) {
        Composite grid = new Composite(container, SWT.NONE);
        grid.setLayout(new GridLayout(2, false));
        grid.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        new Label(grid, SWT.NONE).setText("Days (1-9999):");
        days = new Text(grid, SWT.BORDER);
        days.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Only the digits of the current value are kept, so "30 days" prefills 30.
        days.setText(current.replaceAll("[^0-9]", ""));
    }

    @Override
    protected boolean checkInput() {
        int value;
        try {
            value = Integer.parseInt(days.getText().trim());
        } catch (NumberFormatException e) {
            // Text that is no int, such as 1,000 or a number past Integer.MAX_VALUE, becomes 0 and
            // fails the range check below.
            value = 0;
        }
        if (value < 1 || value > 9999) {
            showValidationError(days, "Enter a number of days from 1 to 9999");
            return false;
        }
        try {
            // The result is kept only when the command succeeds; a ServiceException puts its
            // message at the field instead.
            setResult(session.findResult("set actlogretention " + value));
            return true;
        } catch (ServiceException e) {
            showValidationError(days, e.getMessage());
            return false;
        }
    }

    // true when the server took the new value
    public boolean confirm() {
        return openDialog();
    }
}
