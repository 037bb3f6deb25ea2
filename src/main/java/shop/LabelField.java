/*
 * Shows text in one or two labels through the FieldBase API. The caption-and-value constructors
 * place the value with grid data that grab the row's width. The single-label constructors use the
 * value label as the caption too, so FieldBase's caption steps skip it, and they give it no layout
 * data.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

// A read-only caption/value pair, or a single text label when built without a value.
public class LabelField extends FieldBase {
    protected final Label value;

    public LabelField(Composite parent, String caption, String text) {
        createLabel(parent, caption);
        value = new Label(parent, SWT.NONE);
        value.setText(text == null ? "" : text);
        place(value, new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    public LabelField(Composite parent, String caption, Boolean flag) {
        // A null flag reads as No.
        this(parent, caption, flag != null && flag.booleanValue() ? "Yes" : "No");
    }

    public LabelField(Composite parent, String text, int style) {
        value = new Label(parent, style);
        value.setText(text == null ? "" : text);
        label = value;
    }

    public LabelField(Composite parent, String text) {
        this(parent, text, SWT.NONE);
    }

    @Override
    public Label getControl() {
        return value;
    }

    public Label getValueLabel() {
        return value;
    }

    public Label getValueText() {
        return value;
    }

    @Override
    public String getText() {
        return value.getText();
    }

    @Override
    public void setText(Object text) {
        value.setText(text == null ? "" : String.valueOf(text));
        // Laying out the parent again lets the label grow or shrink to fit the new text.
        value.getParent().layout(true);
    }

    public void setForeground(Color color) {
        value.setForeground(color);
    }

    public LabelField emphasize() {
        value.setFont(Widgets.boldFont());
        return this;
    }

    public LabelField highlight() {
        emphasize();
        value.setForeground(ColorName.BLUE.getColor());
        return this;
    }

    public LabelField spanRow() {
        if (value.getParent().getLayout() instanceof GridLayout) {
            int columns = ((GridLayout) value.getParent().getLayout()).numColumns;
            // Spans the whole row, less one column for a separate caption. In a three-column grid
            // a captioned value gets 2 and a single label gets 3; the span is never below 1.
            gridData().horizontalSpan = Math.max(1, columns - (label != value ? 1 : 0));
        }
        return this;
    }

    public LabelField show() {
        value.getParent().layout(true);
        return this;
    }

    public LabelField setTooltip(String tip) {
        value.setToolTipText(tip);
        // For a single label, label is the value label itself, so the tip is set on it twice with
        // the same text.
        if (label != null)
            label.setToolTipText(tip);
        return this;
    }

    public LabelField setHint(String hint) {
        return setTooltip(hint);
    }
}
