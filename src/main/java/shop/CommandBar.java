/*
 * Creates a full-width strip for command buttons. The strip is a grid of 20 unequal columns with
 * no side margins, so the first twenty controls added to container line up in one row.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CommandBar {
    public final Composite container;

    public CommandBar(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(20, false);
        layout.marginWidth = 0;
        container.setLayout(layout);
        container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }
}
