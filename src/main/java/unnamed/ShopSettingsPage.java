package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.CheckField;
import shop.ComboField;
import shop.DatePicker;
import shop.Widgets;
import shop.QueryBuilder;
import shop.SpinnerField;
import shop.TablePanel;
import shop.TextField;
import shop.TextField2;
import shop.ToggleSpinner;

public class ShopSettingsPage extends BaseSettingsPage {
	private static final String[] stringTable;

	// Decodes two packed blocks of masked strings; every entry but the first of a block
	// is preceded by a char holding its length.
	static {
		String[] table = new String[44];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '"';
		int offset = -1;
		int key = 104;
		boolean secondBlock = false;
		while (true) {
			offset++;
			table[count++] = decode(data.substring(offset, offset + chunkLength), key);
			if ((offset += chunkLength) < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (secondBlock)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = '\u0004';
			offset = -1;
			key = 65;
			secondBlock = true;
		}
		stringTable = table;
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		// the first char is decoded before the length is checked
		boolean skipCheck = chars.length <= 1;
		while (skipCheck || index < chars.length) {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 13;
				break;
			case 1:
				mask = 30;
				break;
			case 2:
				mask = 105;
				break;
			case 3:
				mask = 110;
				break;
			case 4:
				mask = 10;
				break;
			case 5:
				mask = 111;
				break;
			default:
				mask = 16;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
			skipCheck = false;
		}
		return new String(chars).intern();
	}

	public ShopSettingsPage(Session2 session) throws ServiceException {
		super(session);
		this.settings = session.getSettings(stringTable[36]);
		setTitle(stringTable[29]);
		setDescription(stringTable[0]);
	}

	@Override
	public void createContents(Composite parent) {
		final TabFolder tabFolder = Widgets.createTabFolder(parent);

		TabItem generalTab = new TabItem(tabFolder, SWT.NONE);
		generalTab.setText(stringTable[32]);
		generalTab.setControl(this.createGeneralTab(tabFolder));

		TabItem logTab = new TabItem(tabFolder, SWT.NONE);
		logTab.setText(stringTable[27]);
		logTab.setControl(this.createLogTab(tabFolder));
	}

	private Control createGeneralTab(Composite parent) {
		Composite c = Widgets.createGrid(parent, 2);
		this.titleText = new TextField2(c, stringTable[42], "", 30).getControl();
		this.queryField = new TextField(c, new QueryBuilder(this.dataSource).build().where(this.settings.describeValue(stringTable[4])));
		this.queryField.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.enabledCheck = new CheckField(c, this.settings.describeValue(stringTable[39]), false);
		this.amountSpinner = new SpinnerField(c, this.settings.describeValue(stringTable[40]), 5, 1, 10);
		Widgets.createLabel(c, stringTable[17]);
		LocalDateTime now = LocalDateTime.now().withSecond(0);
		Composite dateRow = Widgets.createGridRow(c, 3);
		this.dateField = new DatePicker(dateRow, LocalDate.from(now));
		this.timeField = new DatePicker(dateRow, stringTable[37], LocalTime.from(now));
		this.addCustomFields(c);
		Widgets.createLabel(c, this.settings.describeValue(stringTable[16]) + "");
		Composite repeatRow = Widgets.createGridRow(c, 4);
		this.minutesSpinner = new SpinnerField(repeatRow, 1, 1, 999);
		this.choiceCombo = new ComboField(repeatRow, "", choices, stringTable[10]).setVisibleCount(100);
		this.choiceCombo.addListener(SWT.Selection, (Listener & Serializable) (Event e) -> {
			minutesSpinner.setEnabled(!choiceCombo.getValue().equalsIgnoreCase(stringTable[1]));
		});
		if (BranchHandler.isSet(stringTable[31])) {
			this.minuteOffset = new SpinnerField(c, stringTable[14], 0, 0, 1440);
		}
		Widgets.createLabel(c, stringTable[35]);
		Composite endRow = Widgets.createGridRow(c, 3);
		this.endDateField = new DatePicker(endRow, LocalDate.from(now));
		this.endDateField.setEnabled(false);
		this.endCheck = new CheckField(endRow, stringTable[30], true);
		this.endCheck.addListener(SWT.Selection, (Listener & Serializable) (Event e) -> {
			endDateField.setEnabled(!endCheck.isChecked());
		});
		this.noteField = new TextField2(c, this.settings.describeValue(stringTable[25]), "", 255);
		return c;
	}

	private Composite createLogTab(Composite parent) {
		Composite c = Widgets.createFillComposite(parent, 1);
		Composite form = Widgets.createComposite(c, 2);
		form.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		this.modeCombo = new ComboField(form, this.settings.describeValue(stringTable[41]), modeChoices, stringTable[18]);
		Composite panel = Widgets.createComposite(c, 1);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.modeCombo.addListener(SWT.Selection, (Listener & Serializable) (Event e) -> {
			Widgets.disposeChildren(panel);
			if (modeCombo.getSelectionIndex() == 0)
				createTimeFields(panel);
			else
				createOptionButtons(panel);
			panel.layout(true);
			initializeBounds();
		});
		this.modeCombo.populate();
		return c;
	}

	private void createTimeFields(Composite parent) {
		Composite c = Widgets.createGrid(parent, 2);
		this.durationSpinner = new SpinnerField(c, this.settings.describeValue(stringTable[19]), 1, 1, 999);
		this.firstCombo = new ComboField(c, this.settings.describeValue(stringTable[12]), firstChoices, stringTable[22]);
		this.secondCombo = new ComboField(c, this.settings.describeValue(stringTable[13]), secondChoices, stringTable[23]);
	}

	private void createOptionButtons(Composite parent) {
		Composite c = Widgets.createComposite(parent, 5);
		this.toggleSpinner = new ToggleSpinner(c, this.settings.describeValue(stringTable[26]), stringTable[28], stringTable[23], stringTable[23], 1, 31);
		final int padding = 14;
		this.firstTable = new TablePanel(c, firstRows, this.settings.describeValue(stringTable[3]), padding).withValue(stringTable[23]);
		this.secondTable = new TablePanel(c, secondRows, this.settings.describeValue(stringTable[24]), padding).withValue(stringTable[23]);
		this.thirdTable = new TablePanel(c, secondChoices, this.settings.describeValue(stringTable[11]), padding).withValue(stringTable[23]);
	}

	@Override
	protected boolean apply() {
		if (!validate(this.settings))
			return false;
		try {
			this.save(BranchHandler.prepare(this.settings));
			return true;
		} catch (ServiceException e) {
			Widgets.showError(e.getMessage());
			return false;
		}
	}
}
