/*
 * Holds the shared form state for a settings editor and turns it into a `TObject`. The constructor
 * builds the option lists from the class's string table. `SettingsPanel` later creates only some
 * of the field references, depending on the main combo's choice. `matches` then copies the value
 * of each field that is present into the object, under keys taken from the same table. The static
 * block must fill `strings10` before any of this runs.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.Answer;

import shop.CheckField;
import shop.ComboField;
import shop.ItemEditor;
import shop.ResultDialog;
import shop.SpinnerField;
import shop.TextField;
import shop.TextField2;

import tobject.TObject;

abstract class SettingsBase extends ItemEditor {
	ComboField mainCombo;
	/**
	 * Options for `mainCombo`; `SettingsPanel` switches on the selected index 0 to 8, one per
	 * entry here.
	 */
	final ArrayList<String> choices;
	final ArrayList<String> secondChoices;
	TextField2 nameField;
	CheckField optionBox;
	ComboField typeCombo;
	SpinnerField highField;
	SpinnerField lowField;
	TextField2 noteField;
	TextField2 codeField;
	CheckField flagBox;
	final ArrayList<String> defaultList;
	TextField listField;
	CheckField overrideBox;
	ComboField extraCombo;
	final ArrayList<String> extraChoices;
	private static final String[] strings10;

	SettingsBase(final Session2 session) throws ServiceException {
		super(session);
		// The phase is read before the `try` block and is stored back, one higher, only when
		// `ResultDialog` reports a context id.
		int phase = ImportPage.computeFlag();
		try {
			this.choices = new ArrayList<>(Arrays.asList(
				SettingsBase.strings10[14], SettingsBase.strings10[23], SettingsBase.strings10[24], SettingsBase.strings10[6], SettingsBase.strings10[1], SettingsBase.strings10[8], SettingsBase.strings10[5], SettingsBase.strings10[11],
				SettingsBase.strings10[0]
			));
			this.secondChoices = new ArrayList<>(Arrays.asList(SettingsBase.strings10[9], SettingsBase.strings10[4], SettingsBase.strings10[17]));
			this.defaultList = new ArrayList<>(List.of(SettingsBase.strings10[10]));
			this.extraChoices = new ArrayList<>(List.of(""));
			this.setEditing(true);
			// The list starts with one empty entry, so `extraCombo` still has an option when the
			// settings list adds nothing.
			this.extraChoices.addAll(session.getSettings().getList(SettingsBase.strings10[21]));
			if (ResultDialog.getContextId() != null) {
				phase++;
				ImportPage.setPhase(phase);
			}
			return;
		}
		catch (ServiceException ex) {
			// `passThrough` returns its argument unchanged, so the original `ServiceException`
			// propagates.
			throw passThrough(ex);
		}
	}

	@Override
	public boolean matches(final TObject obj) {
		// The name and main-combo checks reject the whole input. Because the name is stored before
		// the combo is checked, a `false` result can leave `obj` partly written.
		if (this.isPresent(this.nameField)) {
			if (!this.isValid(this.nameField)) {
				return false;
			}
			obj.put(SettingsBase.strings10[12], this.nameField.getValue());
		}
		if (this.isPresent(this.mainCombo)) {
			if (!this.isValid(this.mainCombo)) {
				return false;
			}
			obj.put(SettingsBase.strings10[16], this.mainCombo.getValue());
		}
		if (this.isPresent(this.typeCombo)) {
			obj.put(SettingsBase.strings10[22], this.typeCombo.getValue());
		}
		// The spinners are gated only by `isValid`, not `isPresent`; each value is written
		// whenever that check passes.
		if (this.isValid(this.highField)) {
			obj.put(SettingsBase.strings10[18], this.highField.getValue());
		}
		if (this.isValid(this.lowField)) {
			obj.put(SettingsBase.strings10[13], this.lowField.getValue());
		}
		if (this.isPresent(this.noteField)) {
			obj.put(SettingsBase.strings10[2], this.noteField.getValue());
		}
		if (this.isPresent(this.codeField)) {
			obj.put(SettingsBase.strings10[20], this.codeField.getValue());
		}
		if (this.isPresent(this.flagBox)) {
			// Check boxes are stored as yes/no answers via `Answer.YES_NO`, not as raw booleans.
			obj.put(SettingsBase.strings10[7], this.flagBox.getValueAs(Answer.YES_NO));
		}
		if (this.isPresent(this.optionBox)) {
			obj.put(SettingsBase.strings10[15], this.optionBox.getValueAs(Answer.YES_NO));
		}
		if (this.isPresent(this.listField)) {
			obj.put(SettingsBase.strings10[25], this.listField.getValue());
		}
		if (this.isPresent(this.extraCombo)) {
			obj.put(SettingsBase.strings10[3], this.extraCombo.getValue());
		}
		if (this.isPresent(this.overrideBox)) {
			obj.put(SettingsBase.strings10[19], this.overrideBox.getValueAs(Answer.YES_NO));
		}
		return true;
	}

	private static ServiceException passThrough(final ServiceException ex) {
		return ex;
	}

	// Decodes the class's string table from two packed, length-prefixed chunk sequences.
	static {
		final String[] decoded = new String[26];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\b';
		int pos = -1;
		int key = 19;
		boolean secondPass = false;
		while (true) {
			pos++;
			// A chunk runs from just after its length character; the `pos++` at the top of the
			// loop steps over that length character.
			final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 29;
						break;
					case 1:
						mask = 45;
						break;
					case 2:
						mask = 121;
						break;
					case 3:
						mask = 122;
						break;
					case 4:
						mask = 64;
						break;
					case 5:
						mask = 64;
						break;
					default:
						mask = 126;
						break;
				}
				// Each character is XORed with the pass key combined with one of seven masks,
				// chosen by its position modulo 7.
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			// If text remains, the character right after this chunk gives the next chunk's length.
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPass) {
				break;
			}
			// The second sequence keeps appending at `count`, so its strings follow the first
			// pass's strings in `decoded`.
			packed = "";
			packedLength = packed.length();
			chunkLength = '\b';
			pos = -1;
			key = 117;
			secondPass = true;
		}
		strings10 = decoded;
	}
}
