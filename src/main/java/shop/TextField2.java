/*
 * Wraps a single- or multi-line SWT Text as a captioned form field that remembers its start value
 * for resetValue. Most setters return the field so calls can be chained after the constructor.
 * grabWidth only changes layout data; refresh, create or build lay out the parent so the change
 * shows.
 */
package shop;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TextField2 extends FieldBase {
    protected final Text text;
    /**
     * Kept so that resetValue can restore the text the field was built with.
     */
    private final String initial;

    public TextField2(Composite parent, String caption, String value, int limit) {
        this(parent, caption, value, limit, SWT.SINGLE | SWT.BORDER);
    }

    public TextField2(Composite parent, String caption, String value) {
        this(parent, caption, value, 0);
    }

    public TextField2(Composite parent, String caption, int limit) {
        this(parent, caption, "", limit);
    }

    protected TextField2(Composite parent, String caption, String value, int limit, int style) {
        createLabel(parent, caption);
        text = new Text(parent, style);
        // Multi-line text fills its cell vertically and single-line text is centred; both fill the
        // width.
        place(text, new GridData(SWT.FILL, (style & SWT.MULTI) != 0 ? SWT.FILL : SWT.CENTER, true, false));
        // A limit of 0 or less leaves the Text's own limit.
        if (limit > 0)
            text.setTextLimit(limit);
        // A null value is stored as empty, so resetValue always has a string to restore.
        initial = value == null ? "" : value;
        text.setText(initial);
    }

    @Override
    public Text getControl() {
        return text;
    }

    @Override
    public String getText() {
        return text.getText();
    }

    public String getInput() {
        return getText().trim();
    }

    @Override
    public void setText(Object value) {
        text.setText(value == null ? "" : String.valueOf(value));
    }

    public void setValue(Object value) {
        setText(value);
    }

    public void resetValue() {
        text.setText(initial);
    }

    public void setEditable(boolean editable) {
        text.setEditable(editable);
    }

    public void setHint(String hint) {
        text.setMessage(hint);
    }

    public void setToolTip(String tip) {
        text.setToolTipText(tip);
        // When label is null, only the text gets the tip.
        if (label != null)
            label.setToolTipText(tip);
    }

    public void refresh() {
        text.getParent().layout(true);
    }

    public void shrink() {
        int limit = text.getTextLimit();
        // The width comes from the text limit: limit 5 gives 6 chars, which is 54 pixels. No
        // limit, or a limit of 40 or more, gives 10 chars, which is 90 pixels.
        int chars = limit > 0 && limit < 40 ? limit + 1 : 10;
        GridData data = gridData();
        data.grabExcessHorizontalSpace = false;
        data.horizontalAlignment = SWT.BEGINNING;
        data.widthHint = chars * 9;
        refresh();
    }

    public TextField2 withFormat(String regex) {
        text.addVerifyListener((VerifyListener & Serializable) event -> {
            String current = text.getText();
            // Splices the edit into the current text. The result must match the whole regex, or be
            // empty so that the field can always be cleared.
            String next = current.substring(0, event.start) + event.text + current.substring(event.end);
            event.doit = next.isEmpty() || next.matches(regex);
        });
        return this;
    }

    public void setNumeric() {
        // For example, typing "a" into "12" is rejected because "12a" is not all digits.
        withFormat("[0-9]*");
    }

    public TextField2 required() {
        markRequired();
        return this;
    }

    public TextField2 mandatory() {
        return required();
    }

    public TextField2 setRequired() {
        return required();
    }

    public TextField2 focused() {
        text.setFocus();
        return this;
    }

    public TextField2 focus() {
        return focused();
    }

    public TextField2 grabWidth() {
        GridData data = gridData();
        data.horizontalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        return this;
    }

    /**
     * create and build only lay out the parent again and return the field.
     */
    public TextField2 create() {
        refresh();
        return this;
    }

    public TextField2 build() {
        return create();
    }

    @Override
    public TextField2 setWidth(int width) {
        super.setWidth(width);
        return this;
    }
}
