/*
 * Wraps one flat toolbar whose items show text to the right of their images and wrap onto new
 * rows. The toolbar fills its cell's width.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

public class ToolPanel {
    public final ToolBar toolBar;

    public ToolPanel(Composite parent) {
        toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
        toolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }
}
