/*
 * A resizable, maximisable JFace dialog, parented to the active shell, with a fixed title, an
 * optional fixed size and a single default Close button. Subclasses supply the dialog area; show()
 * only opens it and returns the code that open gives.
 */
package shop;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class BaseDialog extends Dialog {
    private final String title;
    private final int width;
    private final int height;

    protected BaseDialog(String title, int width, int height) {
        // Display.getCurrent() is non-null only on a UI thread, so the dialog must be built there.
        super(Display.getCurrent().getActiveShell());
        this.title = title;
        this.width = width;
        this.height = height;
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
    }

    protected BaseDialog(String title, int width) {
        // SWT.DEFAULT is not positive, so the height falls back to the computed one in
        // getInitialSize.
        this(title, width, SWT.DEFAULT);
    }

    // TimedThread stops after one pass when a flag table is set; there is none, so timed threads repeat
    public static String[] getFlags() {
        return null;
    }

    public int show() {
        return open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title == null ? "" : title);
    }

    @Override
    protected Point getInitialSize() {
        Point computed = super.getInitialSize();
        // Each side above 0 overrides the computed size on its own: width 600 with the default
        // height gives 600 by the computed height.
        return new Point(width > 0 ? width : computed.x, height > 0 ? height : computed.y);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The button has OK_ID and is the default, so Enter or a click closes the dialog and open
        // returns Window.OK.
        createButton(parent, IDialogConstants.OK_ID, "Close", true);
    }
}
