package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import app.Answer;
import app.Startup;

import app.auth.SessionState;

import org.eclipse.swt.SWT;

import shop.BasePage;
import shop.CheckField;
import shop.ComboField;
import shop.DatePicker;
import shop.ItemEditor;
import shop.ResultDialog;
import shop.TablePanel;
import shop.TextField;
import shop.TextField2;
import shop.ToggleSpinner;

import tobject.TObject;
import tobject.TResult;

abstract class FormStateBase extends ItemEditor {

	// Decodes the string table: each chunk's length is stored in front of
	// it, every char is XORed with the blob key and a 7-step mask.
	static {
		String[] decoded = new String[34];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		char chunkLength = '\u0003';
		int pos = -1;
		int key = 62;
		boolean lastBlob = false;
		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 15;
					break;
				case 1:
					mask = 49;
					break;
				case 2:
					mask = 108;
					break;
				case 3:
					mask = 63;
					break;
				case 4:
					mask = 90;
					break;
				case 5:
					mask = 84;
					break;
				default:
					mask = 74;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			if (lastBlob) {
				break;
			}
			blob = "";
			blobLength = blob.length();
			chunkLength = '\u0002';
			pos = -1;
			key = 20;
			lastBlob = true;
		}

		keyStrings = decoded;
	}

	private static final String[] keyStrings;

	final ArrayList<String> keyNames;

	CheckField enabledCheck;
	CheckField optionCheck;
	CheckField limitCheck;
	CheckField detailToggle;

	ToggleSpinner dateField;

	ComboField countCombo;
	ComboField sourceCombo;
	ComboField locationCombo;

	DatePicker startTime;

	final TResult sessionResult;

	final TResult resultSet;
	final TResult settingsResult;
	final TResult defaultResult;
	final int pageSize;

	private static NumberFormatException passThrough(NumberFormatException e) {
		return e;
	}

	TablePanel selectionList;
	CheckField emptyCheck;
	TextField hoursField;
	TextField2 noteField;
	TextField2 detailField;

	TablePanel choiceList;
	BasePage itemTable;

	BasePage detailTable;

	TextField2 nameField;
	TextField2 descriptionField;

	FormStateBase(String title) {
		super(title);
		boolean ready = RunState.isReady();
		try {
			String[] names = { keyStrings[18], keyStrings[32], keyStrings[26],
					keyStrings[1], keyStrings[15], keyStrings[22], keyStrings[0],
					keyStrings[14] };
			keyNames = new ArrayList<String>(Arrays.asList(names));
			resultSet = new TResult();
			pageSize = 7;
			setStyleFlags(SWT.MAX);
			resultSet.addRow("", keyStrings[10]);
			resultSet.addRow("", keyStrings[20]);
			defaultResult = Startup.sessionStore.getLookup().query(keyStrings[24], keyStrings[29]);
			defaultResult.replaceWithPair("", keyStrings[16]);
			settingsResult = SessionState.getInstance().getResults()
					.query(keyStrings[31], keyStrings[27]);
			sessionResult = Startup.sessionStore.getSessionResult();

			if (!ready)
				ResultDialog.setContextId("");
		} catch (NumberFormatException e) {
			throw passThrough(e);
		}
	}

	ArrayList<Integer> selectedChoiceIndices() {
		return choiceList.getSelectedIndices();
	}

	@Override
	protected boolean matches(TObject object) {
		String key;
		try {
			if (!isFilled(nameField))
				return false;
		} catch (NumberFormatException e) {
			throw passThrough(e);
		}

		try {
			key = keyStrings[27];
			object.put(key, nameField.getText());
			key = keyStrings[12];
			String value = !emptyCheck.isChecked() ? String.join("",
					itemTable.getData().getValues(keyStrings[6])) : "";
			object.put(key, value);
			key = keyStrings[25];
			value = String.join("", choiceList.getSelectedValues());
			object.put(key, value);

			key = keyStrings[4];
			object.put(key, sourceCombo.getValue());
			key = keyStrings[30];
			object.put(key, startTime.getText());
			key = keyStrings[5];
			object.put(key, dateField.getValue());
			key = keyStrings[28];
			value = String.join("", selectionList.getSelectedValues());
			object.put(key, value);
			// validity in hours: 24 by default or when unparsable, at most 168
			int hours = 24;
			try {
				hours = Integer.parseInt(hoursField.getText());
			} catch (NumberFormatException e) {
			}
			if (hours > 168) {
				hours = 168;
			}
			if (hours < 1) {
				hours = 24;
			}
			key = keyStrings[19];
			object.put(key, hours);
			key = keyStrings[3];
			object.put(key, descriptionField.getText());
			key = keyStrings[23];
			object.put(key, noteField.getText());
			key = keyStrings[7];
			object.put(key, enabledCheck.getValue(Answer.ONE_ZERO));

			if (object.get(keyStrings[9]).equals(""))
				object.put(keyStrings[13], "");

			int limited;
			try {
				limited = limitCheck.isChecked() ? 1 : countCombo.getIntValue().intValue() == 1 ? 1
						: 0;

				key = keyStrings[11];
				value = limited != 0 ? "" : "";
				object.put(key, value);
				key = keyStrings[8];
				object.put(key, countCombo.getValue());

				key = keyStrings[17];
				object.put(key, locationCombo.getText());
				key = keyStrings[21];
				object.put(key, detailField.getText());
				key = keyStrings[33];
				object.put(key, detailToggle.getValue(Answer.ONE_ZERO));

				key = keyStrings[2];
				object.put(key, optionCheck.getValue(Answer.ONE_ZERO));

			} catch (NumberFormatException e) {
				throw passThrough(e);
			}
		} catch (NumberFormatException e) {
			throw passThrough(e);
		}

		return true;
	}

}
