/*
 * Builds a dialog that queries server information, with a combo box at the top that picks one of
 * four field layouts. Each selection clears a shared two-column panel, rebuilds it with the chosen
 * layout and resizes the dialog. The builders write into inherited field references and read
 * labels through `settings`, so `settings` must be set before `buildControls` runs. `validate`
 * checks `settings`, runs `options.queryInfo` and shows either its result or the service error.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.CheckField;
import shop.ComboField;
import shop.Widgets;
import shop.MultiLineField;
import shop.TextField2;

public class ServerInfoQuery extends QueryDialog {

	/**
	 * `settings` is assigned here because every builder calls `settings.describeValue` for its
	 * labels.
	 */
	public ServerInfoQuery (Context context) {
		super(context);
		settings = context.getSettings(STRINGS[9]);
		setHeading(STRINGS[25]);
		setDescription(STRINGS[6]);
	}

	@Override
	public void buildControls (Composite parent) {

		Composite   top = Widgets.createHeaderRow(parent, 2);
		top.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		modeSwitch = new ComboField(top, STRINGS[8], modeValue, STRINGS[22]);

		final Composite panel = Widgets.createGrid(parent, 2);

		// The lambda is cast to the intersection type `Listener & Serializable` so it can be
		// serialized. Clearing the panel first ensures that only one layout's controls remain
		// after each switch.
		modeSwitch.addListener(SWT.Selection, (Listener & Serializable) (ev) -> {

			int  selection = modeSwitch.getSelectionIndex();

			Widgets.clear(panel);

			// Selection indices map as follows: 0 is compact, 1 is full, 2 is minimal and 3 is
			// read-only. Any other index leaves the panel empty.
			if (selection == 0)
				buildCompactForm(panel);

			if (selection == 1)
				buildFullForm(panel);

			if (selection == 2)
				buildMinimalForm(panel);

			if (selection == 3)
				buildReadOnlyForm(panel);

			// The panel is laid out again and the bounds are recomputed so the dialog fits the new
			// number of rows.
			panel.layout(true);
			initializeBounds();
		});

		// Firing the selection once builds the layout for `modeValue` before the user interacts.
		modeSwitch.fireSelection();
		
	}



	/**
	 * Host, port and timeout are required, with text limits of 64, 32 and 5. The extra combo is
	 * created only when the option named by `STRINGS[30]` is enabled.
	 */
	private void buildFullForm (Composite parent) {

		hostField = new TextField2(parent, settings.describeValue(STRINGS[38]), "", 64).required();
		portField = new TextField2(parent, settings.describeValue(STRINGS[36]), "", 32).required();
		timeoutField = new TextField2(parent, STRINGS[10], "", 5).required();
		userField = new TextField2(parent, settings.describeValue(STRINGS[23]), "", 255);

		passwordField = new TextField2(parent, settings.describeValue(STRINGS[15]), "", 255);
		secureBox = new CheckField(parent, STRINGS[35], false);

		if (options.isEnabled(STRINGS[30]))
			extraCombo = new ComboField(parent, settings.describeValue(STRINGS[26]), extraChoices, STRINGS[0]);
	}



	/**
	 * This layout adds a description box, a mode combo and two check boxes to the shared host,
	 * port, timeout and login fields.
	 */
	private void buildCompactForm (Composite parent) {

		hostField = new TextField2(parent, settings.describeValue(STRINGS[38]), "", 64).required();
		portField = new TextField2(parent, settings.describeValue(STRINGS[36]), "", 32).required();
		timeoutField = new TextField2(parent, STRINGS[10], "", 5).required();
		descriptionField = new MultiLineField(parent, STRINGS[32], "", 64).finish();
		userField = new TextField2(parent, settings.describeValue(STRINGS[23]), "", 255);
		passwordField = new TextField2(parent, settings.describeValue(STRINGS[15]), "", 255);
		modeCombo = new ComboField(parent, settings.describeValue(STRINGS[18]), modeChoices, STRINGS[24]);
		enabledBox = new CheckField(parent, STRINGS[20], false);
		secureBox = new CheckField(parent, STRINGS[1], false);

		if (options.isEnabled(STRINGS[5]))
			extraCombo = new ComboField(parent, settings.describeValue(STRINGS[29]), extraChoices, STRINGS[17]);

	}



	/**
	 * Labels come from a different set of keys than the other layouts. The limit field accepts at
	 * most 4 characters and is switched to numeric input after it is created.
	 */
	private void buildMinimalForm (Composite parent) {

		hostField = new TextField2(parent, settings.describeValue(STRINGS[3]), "", 64).required();

		portField = new TextField2(parent, settings.describeValue(STRINGS[27]), "", 32).required();
		timeoutField = new TextField2(parent, STRINGS[31], "", 5).required();
		descriptionField = new MultiLineField(parent, STRINGS[37], "", 64).finish();
		pathField = new TextField2(parent, settings.describeValue(STRINGS[33]), "", 50);
		userField = new TextField2(parent, settings.describeValue(STRINGS[16]), "", 255);
		passwordField = new TextField2(parent, settings.describeValue(STRINGS[21]), "", 255);
		limitField = new TextField2(parent, settings.describeValue(STRINGS[19]), "", 4);
		limitField.setNumeric();
		enabledBox = new CheckField(parent, STRINGS[12], false);
	}



	private void buildReadOnlyForm (Composite parent) {

		hostField = new TextField2(parent, settings.describeValue(STRINGS[38]), "", 64).required();
		portField = new TextField2(parent, settings.describeValue(STRINGS[36]), "", 32).required();
		timeoutField = new TextField2(parent, STRINGS[10], "", 5).required();
		// The read-only box starts checked, while every other check box in this class starts
		// unchecked.
		readOnlyBox = new CheckField(parent, STRINGS[4], true);
		userField = new TextField2(parent, settings.describeValue(STRINGS[23]), "", 255);
		passwordField = new TextField2(parent, settings.describeValue(STRINGS[15]), "", 255);
	}



	/**
	 * Returns false when the settings check fails or the query throws `ServiceException`; in the
	 * second case the exception message is shown first. Returns true only after the result is
	 * displayed.
	 */
	@Override
	protected boolean validate () {

		if (! checkSettings(settings))
			return false;

		try {
			showResult(options.queryInfo(settings));
		} catch (ServiceException exception) {
			Widgets.showError(exception.getMessage());
			return false;
		}
		return true;
	}



	/**
	 * Holds the 39 label and key strings indexed throughout this class.
	 */
	private static final String[] STRINGS;

	// Decodes the string table: each chunk is XOR-ed with a seed and a rotating mask.
	static {
		String[] table = new String[39];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Each chunk is preceded by a character that gives its length. This first length is
		// supplied directly.
		char chunkLength = '\f';
		int pos = -1;
		outer: while (true) {
			int seedBase = 6;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				int modeBackup = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int seed = seedBase;
				int decoded;
				if (charCount <= 1) {
					decoded = 0;
				} else {
					decoded = 1;
				}
				while (true) {
					if (decoded != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int seedCopy = seed;
						limit = limitCopy;
						if (limitCopy <= index) {
							String value = new String(buffer).intern();
							int limitAgain = limit;
							switch (currentMode) {
								case 0:
									table[count++] = value;
									// Moves `pos` past the decoded chunk and reads the next length
									// character. In mode 0, running out of data publishes the
									// table and ends the loop.
									if ((pos += chunkLength) < dataLength) {
										chunkLength = data.charAt(pos);
										break;
									}
									STRINGS = table;
									break outer;
								default:
									table[count++] = value;
									if ((pos += chunkLength) < dataLength) {
										chunkLength = data.charAt(pos);
										continue outer;
									}
									// When the first source is exhausted, decoding switches to a
									// second source with chunk length 8, seed 4 and mode 0.
									data = "";
									dataLength = "".length();
									chunkLength = '\b';
									pos = -1;
									break;
							}
							seedBase = 4;
							pos++;
							chunk = data.substring(pos, pos + chunkLength);
							mode = 0;
							break;
						}
						decoded = 0;
						continue;
					}
					int seedValue = seed;
					char[] source = buffer;
					int start = index;
					while (true) {
						char[] dest = source;
						int destIndex = start;
						int xorSeed = seedValue;
						char original = source[start];
						int mask;
						// The mask cycles with `index % 7`. For example, index 9 gives 2, so mask
						// 126, and with seed 6 the character is XOR-ed with 6 ^ 126 = 120.
						switch (index % 7) {
							case 0:
								mask = 63;
								break;
							case 1:
								mask = 21;
								break;
							case 2:
								mask = 126;
								break;
							case 3:
								mask = 42;
								break;
							case 4:
								mask = 97;
								break;
							case 5:
								mask = 67;
								break;
							default:
								mask = 92;
								break;
						}
						dest[destIndex] = (char) (original ^ (xorSeed ^ mask));
						index++;
						// With a non-zero seed, the loop leaves after one character so the outer
						// check can test whether the chunk is finished.
						if (seed != 0) {
							decoded = 1;
							break;
						}
						seedValue = seed;
						source = buffer;
						start = seed;
					}
				}
			}
		}
	}

}
