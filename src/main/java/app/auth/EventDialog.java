/*
 * A resizable, maximizable JFace dialog. It builds an EditorModel from the home panel's event
 * table and the three filter flags, and lets the model put its panel into the dialog area. Its
 * only button is Close, which uses the OK id.
 */
package app.auth;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/** The schedule events of the home panel's servers, first filtered to the failed, missed or completed ones. */
class EventDialog extends Dialog {
    private final EditorModel model;

    EventDialog(HomePanel home, boolean failed, boolean missed, boolean completed) {
        super(home.root.getShell());
        this.model = new EditorModel(home.countTable, failed, missed, completed);
        setShellStyle(getShellStyle() | org.eclipse.swt.SWT.RESIZE | org.eclipse.swt.SWT.MAX);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Schedule events");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayoutData(new GridData(GridData.FILL_BOTH));
        // The model keeps the panel it creates, so its refresh works from here on.
        model.open(area);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.get().CLOSE_LABEL, true);
    }

    @Override
    protected Point getInitialSize() {
        // Fixed first size of 1100 by 650 pixels, whatever the content's preferred size.
        return new Point(1100, 650);
    }
}
