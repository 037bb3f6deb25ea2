/*
 * Builds a wrapping label that renders RAP markup and spans two grid columns, so it fills a whole
 * caption-and-value row of a two-column form.
 */
package shop;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

// Shows a value that may hold markup (bold, colours, links) as a label.
public final class Renderer {
    private Renderer() {
    }

    // the context (the session the value comes from) is not needed
    public static Label render(Object context, Composite parent, String markup) {
        Label label = new Label(parent, SWT.WRAP);
        // The markup flag is set before any text, as RAP requires; a null value becomes an empty
        // label.
        label.setData(RWT.MARKUP_ENABLED, Boolean.TRUE);
        label.setText(markup == null ? "" : markup);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        label.setLayoutData(data);
        return label;
    }
}
