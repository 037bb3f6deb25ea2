/*
 * Wraps an SWT check box whose selection is its only state, read as a boolean, as "true"/"false"
 * text, or as wording from an Answer, and written from a primitive, a nullable Boolean or any
 * object's string form.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Answer;

public class CheckField extends FieldBase {
    private final Button button;

    public CheckField(Composite parent, String caption, boolean checked) {
        button = new Button(parent, SWT.CHECK);
        button.setText(caption == null ? "" : caption);
        button.setSelection(checked);
    }

    public CheckField(Composite parent, String caption, Boolean checked) {
        // A null Boolean counts as unchecked, the same as false.
        this(parent, caption, checked != null && checked.booleanValue());
    }

    @Override
    public Button getControl() {
        return button;
    }

    public boolean isChecked() {
        return button.getSelection();
    }

    public boolean isSelected() {
        return isChecked();
    }

    public void setSelection(boolean checked) {
        button.setSelection(checked);
    }

    public void setValue(Boolean checked) {
        setSelection(checked != null && checked.booleanValue());
    }

    public String getValue(Answer answer) {
        // The wording comes from answer.text on the current selection, so a null answer throws.
        return answer.text(isChecked());
    }

    public String getAnswer(Answer answer) {
        return getValue(answer);
    }

    public String getValueAs(Answer answer) {
        return getValue(answer);
    }

    public void setHint(String hint) {
        button.setToolTipText(hint);
    }

    public void addEventListener(int eventType, Listener listener) {
        addListener(eventType, listener);
    }

    @Override
    public String getText() {
        // Yields "true" or "false", which setText parses back to the same state.
        return String.valueOf(isChecked());
    }

    @Override
    public void setText(Object value) {
        // Only a case-insensitive "true" checks the box; "yes", or null (which becomes "null"),
        // unchecks it.
        setSelection(Boolean.parseBoolean(String.valueOf(value)));
    }
}
