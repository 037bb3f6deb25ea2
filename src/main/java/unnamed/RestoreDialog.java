/*
 * Builds a restore dialog that collects a text value, two check options and a date. On
 * confirmation it writes the text into every object of the supplied TResult and asks the panel's
 * REST client to start a restore. The text can be typed, or filled in by a RestoreTask that the
 * button runs. The date picker is enabled only while the second check box is selected. A zero in
 * the response's numeric field sets the panel's restoreStarted flag, and any other value shows the
 * response's message as an error.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.CheckField;
import shop.DatePicker;
import shop.ResultDialog;
import shop.TextField2;

import tobject.TObject;
import tobject.TResult;

public class RestoreDialog extends ResultDialog {

	/**
	 * Objects sent to startRestore; checkInput changes them in place before the call.
	 */
	protected final TResult result;
	private TextField2 textBox;
	private CheckField nameField;
	private CheckField requiredOverwriteField;
	private DatePicker dateField;
	final SyncSettingsPanel context;

	public RestoreDialog(SyncSettingsPanel syncSettingsPanel, TResult resultList) {
		super(strings36[5]);
		context = syncSettingsPanel;
		result = resultList;
		setSaveOnOk(false);
		setWidth(640);

	}

	@Override
	public void fillContent(Composite parent) {
		Composite nameComposite = shop.Widgets.createGrid(parent, 2);

		textBox = new TextField2(nameComposite, strings36[15], "", 1024);

		Button titlesButton = shop.Widgets.createButton(nameComposite, strings36[19]);  //$NON-NLS-1$

		shop.Widgets.setWidthHint(titlesButton, 100);

		// The intersection cast makes the lambda serializable. The text field is overwritten only
		// when execute returns true, so typed text survives if the task ends without a selection.
		titlesButton.addListener(SWT.Selection, (Listener & Serializable)(event) -> {
				RestoreTask task = new RestoreTask(context);
				try {
					if (task.execute())
						textBox.setValue(task.selection);
				}  catch (IllegalArgumentException e) {
					throw rethrow(e);
				}
		});

		shop.Widgets.setHorizontalSpan(titlesButton, 2);

		shop.Widgets.addSpacer(nameComposite, 10, 2);
		nameField = new CheckField(nameComposite, strings36[8], false);
		shop.Widgets.addSpacer(nameComposite, 10, 2);

		requiredOverwriteField = new CheckField(nameComposite, strings36[0], false);
		requiredOverwriteField.addListener(SWT.Selection, (Listener & Serializable)(event) ->
			dateField.setEnabled(requiredOverwriteField.isSelected())	);

		dateField = new DatePicker(nameComposite, strings36[14], LocalDate.from(LocalDateTime.now()));
		// Starts disabled to match the check box, which begins unselected.
		dateField.setEnabled(false);
	}

	@Override
	protected boolean checkInput() {

		// Overwrites any earlier value under this key in every object, so the request carries the
		// current text.
		result.forEach(obj -> obj.put(strings36[2], textBox.getText()));

		TObject responseObject = context.restClient.startRestore(nameField.isSelected(),
				requiredOverwriteField.isSelected() ? dateField.getLocalDate() : null, result);
		try {
			// A nonzero value returns showError's result and leaves restoreStarted untouched.
			if (responseObject.getInt(strings36[16])!=0)
				return shop.Widgets.showError(responseObject.get(strings36[10]));
		} catch (IllegalArgumentException e) {
			throw rethrow(e);
		}
		setResultMessage(strings36[3]);
		// Set only after a zero response, so the panel sees true only for a restore that was
		// accepted.
		context.restoreStarted = true;
		return true;
	}

	private static final java.lang.String strings36[];

	// Decodes the string table: length-prefixed chunks, each char XORed with a seed and a position key
	static {
	    String[] strings = new String[22];
	    int count = 0;
	    String input = "";  //$NON-NLS-1$
	    int inputLen = input.length();
	    int chunkLen = 17;
	    int position = -1;
	    int seed = 79;
	    boolean secondInput = false;
	    while (true) {
	        position++;
	        char[] chars = input.substring(position, position + chunkLen).toCharArray();
	        int charIndex = 0;
	        do {
	            int key;
	            switch (charIndex % 7) {
	            case 0:
	                key = 68;
	                break;
	            case 1:
	                key = 22;
	                break;
	            case 2:
	                key = 90;
	                break;
	            case 3:
	                key = 52;
	                break;
	            case 4:
	                key = 67;
	                break;
	            case 5:
	                key = 93;
	                break;
	            default:
	                key = 119;
	            }
	            chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ key));
	            charIndex++;
	        } while (charIndex < chars.length);
	        strings[count++] = new String(chars).intern();
	        position += chunkLen;
	        // The char after each chunk gives the next chunk's length. Once the first input is
	        // used up, the second input is read with its own seed and chunk length, and the loop
	        // ends after it.
	        if (position < inputLen) {
	            chunkLen = input.charAt(position);
	            continue;
	        }
	        if (secondInput) {
	            break;
	        }
	        input = "";  //$NON-NLS-1$
	        inputLen = input.length();
	        chunkLen = 42;
	        position = -1;
	        seed = 67;
	        secondInput = true;
	    }
	    strings36 = strings;
	}

	/**
	 * Returns its argument unchanged so callers can write throw rethrow(e).
	 */
	private static IllegalArgumentException rethrow(IllegalArgumentException e) {
		return e;
	}


}
