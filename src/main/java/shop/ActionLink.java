/*
 * A field whose control is an SWT Link that shows its whole text as one link. The plain text is
 * kept apart, so getText returns it without the anchor markup.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class ActionLink extends FieldBase {
    private final Link link;
    private String text;

    public ActionLink(Composite parent, String text) {
        link = new Link(parent, SWT.NONE);
        setText(text);
    }

    @Override
    public Link getControl() {
        return link;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(Object value) {
        // null becomes an empty link; any other value is shown through its String.valueOf text.
        text = value == null ? "" : String.valueOf(value);
        link.setText("<a>" + text + "</a>");
    }
}
