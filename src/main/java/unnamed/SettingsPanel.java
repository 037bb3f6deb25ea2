package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.CheckField;
import shop.ComboField;
import shop.QueryBuilder;
import shop.SpinnerField;
import shop.TextField;
import shop.TextField2;
import shop.Widgets;

public class SettingsPanel extends SettingsBase {
	private static final String[] strings11;

	public SettingsPanel(final Session2 session) throws ServiceException {
		super(session);
		this.model = session.loadObject(SettingsPanel.strings11[3]);
		this.applyTitle(SettingsPanel.strings11[6]);
		this.applyDescription(SettingsPanel.strings11[11]);
	}

	@Override
	public void fillContent(final Composite parent) {
		final Composite comboRow = Widgets.createRow(parent, 2);
		comboRow.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		this.mainCombo = new ComboField(comboRow, SettingsPanel.strings11[1], this.choices, SettingsPanel.strings11[13]);
		final Composite switchBody = Widgets.createGrid(parent, 2);
		this.mainCombo.addListener(SWT.Selection, (Serializable & Listener)(event -> {
			final int index = this.mainCombo.getSelectionIndex();
			try {
				Widgets.clear(switchBody);
				if (index == 0) {
					this.buildPanelMode0(switchBody);
				}
			}
			catch (IllegalArgumentException ex) {
				throw passThrough(ex);
			}
			try {
				if (index == 1) {
					this.buildPanelMode1(switchBody);
				}
			}
			catch (IllegalArgumentException ex) {
				throw passThrough(ex);
			}
			try {
				if (index == 2) {
					this.buildPanelMode2(switchBody);
				}
			}
			catch (IllegalArgumentException ex) {
				throw passThrough(ex);
			}
			try {
				if (index == 3) {
					this.buildPanelMode3(switchBody);
				}
			}
			catch (IllegalArgumentException ex) {
				throw passThrough(ex);
			}
			try {
				if (index == 4) {
					this.buildPanelMode4(switchBody);
				}
			}
			catch (IllegalArgumentException ex) {
				throw passThrough(ex);
			}
			try {
				if (index == 5) {
					this.buildPanelMode5(switchBody);
				}
			}
			catch (IllegalArgumentException ex) {
				throw passThrough(ex);
			}
			try {
				if (index == 6) {
					this.buildPanelMode6(switchBody);
				}
			}
			catch (IllegalArgumentException ex) {
				throw passThrough(ex);
			}
			try {
				if (index == 7) {
					this.buildPanelMode7(switchBody);
				}
			}
			catch (IllegalArgumentException ex) {
				throw passThrough(ex);
			}
			try {
				if (index == 8) {
					this.buildPanelMode8(switchBody);
				}
			}
			catch (IllegalArgumentException ex) {
				throw passThrough(ex);
			}
			switchBody.layout(true);
			this.setMessage("");
			this.initializeBounds();
		}));
		this.mainCombo.getCombo().setVisibleItemCount(10);
		this.mainCombo.populate();
	}

	private void buildPanelMode0(final Composite body) {
		this.nameField = new TextField2(body, this.model.describeValue(SettingsPanel.strings11[17]), "", 30).focused();
		this.flagBox = new CheckField(body, this.model.describeValue(SettingsPanel.strings11[22]), false);
		this.optionBox = new CheckField(body, this.model.describeValue(SettingsPanel.strings11[9]), false);
		this.typeCombo = new ComboField(body, this.model.describeValue(SettingsPanel.strings11[23]), this.secondChoices, SettingsPanel.strings11[19]);
		this.highField = new SpinnerField(body, this.model.describeValue(SettingsPanel.strings11[25]), 301, 1, 65279);
		this.lowField = new SpinnerField(body, this.model.describeValue(SettingsPanel.strings11[18]), 300, 1, 65279);
		this.noteField = new TextField2(body, this.model.describeValue(SettingsPanel.strings11[4]), "", 5);
		this.noteField.refresh();
	}

	private void buildPanelMode1(final Composite body) {
		this.nameField = new TextField2(body, this.model.describeValue(SettingsPanel.strings11[17]), "", 30).focused();
		this.flagBox = new CheckField(body, this.model.describeValue(SettingsPanel.strings11[22]), false);
		Widgets.createLabel(body, this.model.describeValue(SettingsPanel.strings11[16]));
		this.codeField = new TextField2(body, "", 3);
		this.optionBox = new CheckField(body, this.model.describeValue(SettingsPanel.strings11[9]), false);
		this.typeCombo = new ComboField(body, this.model.describeValue(SettingsPanel.strings11[23]), this.secondChoices, SettingsPanel.strings11[19]);
	}

	private void buildPanelMode2(final Composite body) {
		this.nameField = new TextField2(body, this.model.describeValue(SettingsPanel.strings11[17]), "", 30).focused();
		this.typeCombo = new ComboField(body, this.model.describeValue(SettingsPanel.strings11[23]), this.secondChoices, SettingsPanel.strings11[19]);
	}

	private void buildPanelMode3(final Composite body) {
		this.nameField = new TextField2(body, this.model.describeValue(SettingsPanel.strings11[17]), "", 30).focused();
		this.flagBox = new CheckField(body, this.model.describeValue(SettingsPanel.strings11[22]), false);
	}

	private void buildPanelMode4(final Composite body) {
		this.nameField = new TextField2(body, this.model.describeValue(SettingsPanel.strings11[17]), "", 30).focused();
		this.optionBox = new CheckField(body, this.model.describeValue(SettingsPanel.strings11[9]), false);
		this.typeCombo = new ComboField(body, this.model.describeValue(SettingsPanel.strings11[23]), this.secondChoices, SettingsPanel.strings11[19]);
	}

	private void buildPanelMode5(final Composite body) {
		this.nameField = new TextField2(body, this.model.describeValue(SettingsPanel.strings11[17]), "", 30).focused();
		this.flagBox = new CheckField(body, this.model.describeValue(SettingsPanel.strings11[22]), false);
		this.optionBox = new CheckField(body, this.model.describeValue(SettingsPanel.strings11[9]), false);
		this.typeCombo = new ComboField(body, this.model.describeValue(SettingsPanel.strings11[23]), this.secondChoices, SettingsPanel.strings11[19]);
		this.overrideBox = new CheckField(body, this.model.describeValue(SettingsPanel.strings11[0]), false);
		this.listField = new TextField(body, new QueryBuilder(this.defaultList).editable().withLabel(this.model.describeValue(SettingsPanel.strings11[2])).withKey(SettingsPanel.strings11[31]));
	}

	private void buildPanelMode6(final Composite body) {
		this.nameField = new TextField2(body, this.model.describeValue(SettingsPanel.strings11[17]), "", 30).focused();
		this.extraCombo = new ComboField(body, this.model.describeValue(SettingsPanel.strings11[10]), this.extraChoices, "");
	}

	private void buildPanelMode7(final Composite body) {
		this.nameField = new TextField2(body, this.model.describeValue(SettingsPanel.strings11[20]), "", 30).focused();
		this.flagBox = new CheckField(body, this.model.describeValue(SettingsPanel.strings11[27]), false);
		this.optionBox = new CheckField(body, this.model.describeValue(SettingsPanel.strings11[29]), false);
		this.typeCombo = new ComboField(body, this.model.describeValue(SettingsPanel.strings11[21]), this.secondChoices, SettingsPanel.strings11[26]);
		this.overrideBox = new CheckField(body, this.model.describeValue(SettingsPanel.strings11[14]), false);
		this.listField = new TextField(body, new QueryBuilder(this.defaultList).editable().withLabel(this.model.describeValue(SettingsPanel.strings11[12])).withKey(SettingsPanel.strings11[7]));
	}

	private void buildPanelMode8(final Composite body) {
		this.nameField = new TextField2(body, this.model.describeValue(SettingsPanel.strings11[17]), "", 30).focused();
	}

	@Override
	protected boolean checkInput() {
		if (!this.fillModel(this.model)) {
			return false;
		}
		try {
			this.setResult(Checks2.save(this.record));
		}
		catch (ServiceException e) {
			Widgets.showError(e.getMessage());
			return false;
		}
		return true;
	}

	private static <T extends Exception> T passThrough(final T ex) {
		return ex;
	}

	// Decodes the class's string table from two packed, length-prefixed chunk sequences.
	static {
		final String[] decoded = new String[33];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u000e';
		int pos = -1;
		int key = 55;
		boolean secondPass = false;
		while (true) {
			pos++;
			final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 50;
						break;
					case 1:
						mask = 38;
						break;
					case 2:
						mask = 13;
						break;
					case 3:
						mask = 32;
						break;
					case 4:
						mask = 41;
						break;
					case 5:
						mask = 92;
						break;
					default:
						mask = 86;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPass) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\n';
			pos = -1;
			key = 111;
			secondPass = true;
		}
		strings11 = decoded;
	}
}
