/*
 * Builds a labelled row holding a number spinner, a check box and caption labels, where checking
 * the box switches the spinner off and makes the value read back as a fixed default text.
 * Constructors store the parent, range and trimmed texts, then buildUi creates the row. The check
 * box listener and getValue are linked only through the spinner's own enabled flag. Tooltip and
 * data strings come from a static table filled when the class loads.
 */
package shop;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;

public class ToggleSpinner {

	/**
	 * Both are trimmed in the constructor; buildUi compares them ignoring case to choose the
	 * starting mode.
	 */
	final String numberText;
	final String defaultText;
	private final Label titleLabel;

	public Spinner spinner;
	Button checkBox;
	final Composite parent;

	private Composite row;
	Label hintLabel;
	private final int minimum;
	private final int maximum;
	/**
	 * Text of the label placed right after the spinner; it stays empty with the shorter
	 * constructor, so no width hint is applied.
	 */
	private String text = ""; //$NON-NLS-1$

	public ToggleSpinner(Composite parent, String label, String defaultNumber, String hint, String defaultText,
			int minimum, int maximum) {
		this.parent = parent;
		this.minimum = minimum;
		this.maximum = maximum;
		this.titleLabel = Widgets.createLabel(parent, Widgets.formatCaption(label));

		this.numberText = defaultNumber.trim();
		this.defaultText = defaultText.trim();
		buildUi(hint);

	}

	/** @wbp.parser.constructor */
	public ToggleSpinner(Composite parent, String label, String number, String hint, String defaultText, int min, int max,
			String textLabel) {
		// Same as the shorter constructor, but also sets the text shown beside the spinner.
		this.text = textLabel;
		this.parent = parent;
		this.minimum = min;
		this.maximum = max;
		this.titleLabel = Widgets.createLabel(parent, Widgets.formatCaption(label));

		this.numberText = number.trim();
		this.defaultText = defaultText.trim();
		buildUi(hint);
	}

	private void configureSpinner() {
		spinner.setData(strings[9], true);
		spinner.setToolTipText(strings[4] + minimum + strings[5] + maximum);
	}

	/**
	 * Disabling the row reaches the spinner and check box, but the spinner's own enabled flag is
	 * left unchanged, so getValue still reports its number.
	 */
	public void setEnabled(boolean enabled) {
		titleLabel.setEnabled(enabled);
		row.setEnabled(enabled);
		hintLabel.setEnabled(enabled);

	}

	public boolean isEnabled() {
		return row.isEnabled();
	}

	private void buildUi(String hint) {

		// Composite for aligning
		row = new Composite(parent, SWT.NULL);
		{

			final GridLayout rowLayout = new GridLayout(5, false);
			rowLayout.marginHeight = 0;
			rowLayout.marginWidth = 0;
			rowLayout.verticalSpacing = 0;
			rowLayout.horizontalSpacing = 0;
			row.setLayout(rowLayout);

			row.setLayoutData(Widgets.gridData());
		}

		// ---------------------------------
		// items
		// ---------------------------------

		// the spinner starts disabled when the number equals the default text
		if (numberText.equalsIgnoreCase(defaultText)) {
			createSpinner(1, minimum, maximum); // value does not matter, because disabled
			hintLabel = Widgets.createLabel(row, text);
			createCheckBox(true);
			spinner.setEnabled(false);
		} else {

			// A numberText that is not an integer makes parseInt throw NumberFormatException; an
			// out-of-range number is clamped by the spinner, e.g. "25" with range 1..10 shows 10.
			createSpinner(Integer.parseInt(numberText), minimum, maximum);
			hintLabel = Widgets.createLabel(row, text);
			createCheckBox(false);
		}
		// Only a non-empty side text gets the fixed width hint of 30.
		if (!text.isEmpty()) {
			Widgets.setWidthHint(hintLabel, 30);
		}

		// spinner range
		spinner.setMinimum(minimum);
		spinner.setMaximum(maximum);

		// create label
		final Label label = new Label(row, SWT.LEFT);
		label.setText(hint);

		configureSpinner();
		// Each toggle enables the spinner and side label only while the box is unchecked.
		checkBox.addListener(SWT.Selection, singleMeasurementSelected());
	}

	private Listener singleMeasurementSelected() {
		return (Listener & Serializable) event -> {
			spinner.setEnabled(!checkBox.getSelection());
			hintLabel.setEnabled(!checkBox.getSelection());
		};
	}

	public ToggleSpinner setValue(int value) {
		spinner.setSelection(value);
		return this;
	}

	/**
	 * Example: box checked, so the spinner is disabled and defaultText is returned; box unchecked
	 * with selection 7, so "7" is returned.
	 */
	public String getValue() {
		if (spinner.getEnabled()) {
			return Integer.toString(spinner.getSelection());
		}
		return defaultText;
	}

	public String getSelection() {
		return getValue();
	}

	public Spinner getSpinner() {
		return spinner;
	}

	public Label getLabel() {
		return titleLabel;
	}

	public Button getCheckBox() {
		return checkBox;
	}

	void createSpinner(int defaultDistance, int minimum, int maximum) {

		spinner = new Spinner(row, SWT.BORDER);
		spinner.setMinimum(minimum);
		spinner.setMaximum(maximum);
		spinner.setDigits(0);
		spinner.setIncrement(1);
		spinner.setPageIncrement(1);
		// The range is set before the selection, so a start value outside it is adjusted to fit.
		spinner.setSelection(defaultDistance);

		// layout
		final GridData gridData = new GridData();
		gridData.widthHint = 75;
		spinner.setLayoutData(gridData);
	}

	void createCheckBox(boolean defaultChecked) {
		// Adds spacing between the side label and the check box.
		Widgets.addSpacer(row, 2);

		checkBox = new Button(row, SWT.CHECK);
		checkBox.setSelection(defaultChecked);
	}

	/**
	 * configureSpinner reads two entries to build the tooltip around the range bounds.
	 */
	private static final String[] strings = new String[10];

	// decodes the string table chunk by chunk, in two parts with different seeds
	private static void decodeStrings() {
		int count = 0;
		int position = -1;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 11;
		int seed = 48;
		boolean secondPart = false;
		while (true) {
			position = position + 1;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (seed ^ "YIJ@W]t".charAt(index % 7)));
				index++;
			} while (index < chars.length);
			// Each decoded chunk fills the next slot in order, and the character after a chunk
			// gives the length of the following one.
			strings[count++] = new String(chars).intern();
			position = position + chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Once the first data string is used up, the loop restarts on a second string with its
			// own chunk length and seed, then stops after it.
			secondPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = 22;
			position = -1;
			seed = 29;
		}
	}

	static {
		// Runs when the class loads, so the table is ready before any constructor calls
		// configureSpinner.
		decodeStrings();
	}

}
