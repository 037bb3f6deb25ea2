/*
 * Builds a bordered box with a bold title line above a body composite whose grid has the requested
 * number of columns. Callers put their fields into body, which is also reachable as panel.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class GroupBox {
    public final Composite panel;
    public final Composite body;
    private final Label header;

    public GroupBox(Composite parent, String title, int columns) {
        Composite box = new Composite(parent, SWT.BORDER);
        // The box fills the parent's width but takes only the height its content needs.
        box.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        box.setLayout(layout);
        header = new Label(box, SWT.NONE);
        header.setText(title == null ? "" : title);
        header.setFont(Widgets.boldFont());
        header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        body = new Composite(box, SWT.NONE);
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // A column count below 1 becomes 1; for example 0 gives a one-column body.
        body.setLayout(new GridLayout(Math.max(1, columns), false));
        panel = body;
    }

    public Label getHeader() {
        return header;
    }

    public static LabelField addRow(Composite parent, String caption, String value) {
        return new LabelField(parent, caption, value);
    }
}
