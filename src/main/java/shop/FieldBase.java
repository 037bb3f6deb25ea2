/*
 * Shares the behaviour of the labelled input fields: subclasses supply the control and its text,
 * and this class enables, hides, sizes and spans the control and its optional caption together.
 * Layout data are written only while the parent uses a GridLayout or no layout yet; the one
 * exception is the RowData that setWidth gives in a row layout. When the caption label is the
 * control itself, the label-specific steps are skipped so they are not done twice.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;

// Base of the labelled input fields: a caption label (optional) followed by one control in a grid composite.
public abstract class FieldBase {
    protected Label label;

    public abstract Control getControl();

    public abstract String getText();

    /**
     * Does nothing here; subclasses that can show a value override it.
     */
    public void setText(Object value) {
    }

    protected void createLabel(Composite parent, String caption) {
        label = new Label(parent, SWT.NONE);
        label.setText(caption == null ? "" : caption);
        place(label, new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    }

    public Label getLabel() {
        return label;
    }

    public String getValue() {
        return getText();
    }

    /**
     * Goes through getValue, so a subclass that overrides getValue changes this check but not
     * isEmpty, which always reads getText.
     */
    public boolean isValueSet() {
        return !getValue().trim().isEmpty();
    }

    public boolean isEmpty() {
        return getText().trim().isEmpty();
    }

    public void setEnabled(boolean enabled) {
        getControl().setEnabled(enabled);
        if (label != null && label != getControl())
            label.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return getControl().getEnabled();
    }

    public void addListener(int eventType, Listener listener) {
        getControl().addListener(eventType, listener);
    }

    public void on(int eventType, Listener listener) {
        addListener(eventType, listener);
    }

    // a hidden field leaves no gap in its grid
    public void setVisible(boolean visible) {
        getControl().setVisible(visible);
        // Exclusion alone does not move the neighbours; the parent must be laid out again before
        // the gap closes.
        gridData().exclude = !visible;
        if (label != null && label != getControl()) {
            label.setVisible(visible);
            if (label.getLayoutData() instanceof GridData)
                ((GridData) label.getLayoutData()).exclude = !visible;
        }
    }

    public void setFocus() {
        getControl().setFocus();
    }

    public FieldBase setWidth(int width) {
        Control control = getControl();
        if (control.getParent().getLayout() instanceof RowLayout)
            control.setLayoutData(new RowData(width, SWT.DEFAULT));
        else
            gridData().widthHint = width;
        control.getParent().layout(true);
        return this;
    }

    public void setSpan(int columns) {
        gridData().horizontalSpan = columns;
    }

    protected void markRequired() {
        // Appends " *" only once; a caption already ending in * is left as it is, so repeated
        // calls do not stack marks.
        if (label != null && !label.getText().endsWith("*"))
            label.setText(label.getText() + " *");
    }

    // Grid data go only to controls in a grid (or not yet laid out) composite; other layouts expect their own.
    protected static void place(Control control, GridData data) {
        Layout layout = control.getParent().getLayout();
        if (layout == null || layout instanceof GridLayout)
            control.setLayoutData(data);
    }

    /**
     * Returns the control's existing GridData or makes a new one. In a composite with another
     * layout the new object is not attached, so values set on it do not reach that layout.
     */
    protected GridData gridData() {
        Object data = getControl().getLayoutData();
        if (data instanceof GridData)
            return (GridData) data;
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        place(getControl(), gridData);
        return gridData;
    }
}
