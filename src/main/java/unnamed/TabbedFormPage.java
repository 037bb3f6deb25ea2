package unnamed;

import java.io.Serializable;
import java.time.LocalTime;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.Startup;

import app.auth.SessionState;

import shop.CheckField;
import shop.ComboField;
import shop.ConfigFlag;
import shop.DatePicker;
import shop.QueryBuilder;
import shop.ChoiceList;
import shop.Widgets;
import shop.TablePanel;
import shop.TextField;
import shop.TextField2;
import shop.ToggleSpinner;

import tobject.TObject;

public class TabbedFormPage extends FormStateBase {

	private static final String[] labelStrings;

	// Decodes the string table: each chunk's length is stored in front of
	// it, every char is XORed with the blob key and a 7-step mask.
	static {
		String[] decoded = new String[53];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		char chunkLength = '\n';
		int pos = -1;
		int key = 96;
		boolean lastBlob = false;
		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 106;
					break;
				case 1:
					mask = 92;
					break;
				case 2:
					mask = 93;
					break;
				case 3:
					mask = 71;
					break;
				case 4:
					mask = 56;
					break;
				case 5:
					mask = 51;
					break;
				default:
					mask = 52;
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
			key = 70;
			lastBlob = true;
		}

		labelStrings = decoded;
	}

	public TabbedFormPage() {
		super(labelStrings[1]);
		setDescription(labelStrings[22]);

	}

	@Override
	public void fillContent(Composite parent) {
		TabFolder container = Widgets.createTabFolder(parent);
		TabItem tab = new TabItem(container, SWT.NONE);
		tab.setText(labelStrings[2]);
		tab.setControl(createGeneralTab(container));
		tab = new TabItem(container, SWT.NONE);
		tab.setText(labelStrings[16]);
		tab.setControl(createChoiceTab(container));
		tab = new TabItem(container, SWT.NONE);
		tab.setText(labelStrings[39]);
		tab.setControl(createScheduleTab(container));

		tab = new TabItem(container, SWT.NONE);
		tab.setText(labelStrings[36]);
		tab.setControl(createDetailTab(container));
	}

	private Composite createGeneralTab(Composite parent) {
		Composite container = Widgets.createComposite(parent, 1);
		Composite content = Widgets.createGrid(container, 2);
		nameField = new TextField2(content, labelStrings[43], "", 150).required();
		descriptionField = new TextField2(content, labelStrings[6], "", 150);
		enabledCheck = new CheckField(content, labelStrings[30], true);
		sourceCombo = new ComboField(content, labelStrings[28], defaultResult,
				"");
		countCombo = new ComboField(content, labelStrings[45], resultSet, "");
		countCombo.addListener(SWT.Selection, (Listener & Serializable) (e) -> {
			try {
				limitCheck.setEnabled(countCombo.getIntValue().intValue() != 1);
			} catch (IllegalArgumentException ex) {
				throw passThrough(ex);
			}
		});

		limitCheck = new CheckField(content, labelStrings[50], true);
		locationCombo = new ComboField(content, labelStrings[32],
				Startup.reservedNames, Startup.homeDir);
		locationCombo.setWidth(100);

		QueryBuilder sql = new QueryBuilder(keyNames)
				.setTitle(labelStrings[42])
				.setEditable()
				.setDefault(labelStrings[24]);
		hoursField = new TextField(content, sql);
		hoursField.setWidth(100);
		optionCheck = new CheckField(content, labelStrings[47], false);
		addSeparator(content);
		detailToggle = new CheckField(content, labelStrings[25], false);
		detailToggle.addListener(SWT.Selection, (Listener & Serializable) (e) -> {

			detailField.setEnabled(detailToggle.isChecked());

		});
		detailField = new TextField2(content, labelStrings[49], "", 200);
		detailField.setEnabled(false);
		Composite noteRow = Widgets.createGrid(container, 3);
		noteField = new TextField2(noteRow,
				SessionState.translate(labelStrings[37]), "", 255);
		Link link = new Link(noteRow, SWT.NONE);
		link.setText(labelStrings[18]);
		link.addListener(SWT.Selection,
				(Listener & Serializable) (e) -> (new InfoDialog()).open());
		return container;
	}

	private Composite createScheduleTab(Composite parent) {
		Composite content = Widgets.createGrid(parent, 2);
		startTime = new DatePicker(content, labelStrings[19], LocalTime.now());
		dateField = new ToggleSpinner(content, labelStrings[3], "",
				labelStrings[23], "", 1, 31);
		dateField.setValue(1);
		dateField.getCheckBox().addListener(SWT.Selection, (Listener & Serializable) (e) -> {
			selectionList.setContainerEnabled(dateField.getCheckBox().getSelection());
		});

		selectionList = new TablePanel(content, Startup.levels.query(
				labelStrings[31], labelStrings[33]), labelStrings[26], 7);
		selectionList.setHorizontalSpan(2);
		selectionList.refresh();
		return content;
	}

	private Composite createDetailTab(Composite parent) {
		Composite table = Widgets.createComposite(parent, 1);
		detailTable = new ChoiceListPage(this, table, ChoiceList.getOrCreateByName(
				labelStrings[52], new String[] { labelStrings[4],
						labelStrings[0], labelStrings[14] }));
		return table;
	}

	private Composite createChoiceTab(Composite parent) {
		Composite container = Widgets.createComposite(parent, 2);
		choiceList = new SettingsTablePanel(this, container, settingsResult, labelStrings[8],
				7);

		Group searchGroup = new Group(container, SWT.NONE);
		searchGroup.setText(labelStrings[7]);
		searchGroup.setLayout(Widgets.createGridLayout(1, 2, 2));
		searchGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		String names[] = new String[] { labelStrings[40], labelStrings[46],
				labelStrings[41], labelStrings[15], labelStrings[44] };
		itemTable = new SearchResultsForm(this, searchGroup, names,
				EnumSet.of(ConfigFlag.T_NOMENUICON, ConfigFlag.T_NOBTNCHECKALL));
		itemTable.getTable().setEnabled(false);
		return container;
	}

	@Override
	protected boolean checkInput() {
		try {
			if (SessionState.getInstance().isDemo()) {
				showInfo(labelStrings[13]);
				return true;
			}
		} catch (IllegalArgumentException e) {
			throw passThrough(e);
		}
		try {
			if (!matches(defaultObject))
				return false;
		} catch (IllegalArgumentException e) {
			throw passThrough(e);
		}
		Startup.sessionStore.save(defaultObject);

		TObject record = Startup.sessionStore.load(defaultObject
				.get(labelStrings[48]));
		try {
			if (!record.isEmpty()) {
				Startup.sessionStore.assign(Integer.valueOf(record.getInt(labelStrings[51])), detailTable.getData()
						.getColumnValues(labelStrings[51]), null);
			}
			return true;
		} catch (IllegalArgumentException e) {
			throw passThrough(e);
		}

	}

	private static IllegalArgumentException passThrough(IllegalArgumentException e) {
		return e;
	}
}
