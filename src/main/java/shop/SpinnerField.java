/*
 * Wraps a bordered Spinner as a form field, with an optional caption before it and an optional
 * unit label after it. Its selection is exposed both as an int and as text.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class SpinnerField extends FieldBase {
    private final Spinner spinner;
    private Label unitLabel;

    public SpinnerField(Composite parent, String caption, int value, int min, int max, String unit) {
        // The unit label is created after the spinner, so in the parent's grid it takes the next
        // cell.
        this(parent, caption, value, min, max);
        unitLabel = new Label(parent, SWT.NONE);
        unitLabel.setText(unit == null ? "" : unit);
    }

    public SpinnerField(Composite parent, String caption, int value, int min, int max) {
        if (caption != null)
            createLabel(parent, caption);
        spinner = new Spinner(parent, SWT.BORDER);
        // Clamps the start value: value 120 with min 0 and max 100 shows 100. Digits and
        // increments keep the spinner's defaults.
        spinner.setValues(Math.max(min, Math.min(max, value)), min, max,
                spinner.getDigits(), spinner.getIncrement(), spinner.getPageIncrement());
    }

    public SpinnerField(Composite parent, int value, int min, int max) {
        this(parent, null, value, min, max);
    }

    @Override
    public Spinner getControl() {
        return spinner;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public int getNumber() {
        return spinner.getSelection();
    }

    @Override
    public String getText() {
        return String.valueOf(getNumber());
    }

    @Override
    public void setText(Object value) {
        // The value's text is trimmed and parsed, so " 7 " selects 7; a non-number, null included,
        // throws NumberFormatException.
        spinner.setSelection(Integer.parseInt(String.valueOf(value).trim()));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // unitLabel stays null when the constructor without a unit was used.
        if (unitLabel != null)
            unitLabel.setEnabled(enabled);
    }
}
