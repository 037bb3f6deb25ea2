package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

import app.Startup;

import shop.BasePage;
import shop.ChoiceList;
import shop.ColorName;
import shop.ComboField;
import shop.ConfigFlag;
import shop.CheckField;
import shop.CounterBox;
import shop.DateFormats;
import shop.DatePicker;
import shop.FieldBase;
import shop.Fonts;
import shop.Holder;
import shop.QueryBuilder;
import shop.TextField;
import shop.TextField2;

import tobject.TObject;
import tobject.TResult;

public class PageForm extends Holder {
	final Color yellowColor = ColorName.YELLOW2.get();
	final Color redColor = ColorName.RED.get();
	BasePage tableView;
	private BasePage resultsTable;

	final TResult entries = new TResult();

	TResult results = new TResult();
	private TextField2 nameField;
	private FieldBase codeField;
	private final ArrayList<String> categoryValues = new ArrayList<>(List.of(""));
	private TextField categoryCombo;
	private final ArrayList<String> categoryOptions = new ArrayList<>(
			Arrays.asList(stringTable[16], stringTable[33], stringTable[12]));
	private ComboField typeCombo;
	private CheckField includeAllBox;
	boolean includeAllFlag = true;
	private DatePicker startDate;
	private DatePicker endDate;
	private DatePicker startTime;
	private DatePicker endTime;
	private FieldBase remarksField;
	private final ArrayList<String> valueValues = new ArrayList<>(List.of(""));
	private TextField valueCombo1;
	private final ArrayList<String> valueOptions = new ArrayList<>(List.of(""));
	private TextField valueCombo2;
	private TextField2 noteField;
	private Boolean flagA = true;
	private Boolean flagB = true;
	private Boolean flagC = true;
	private Boolean flagD = true;
	private Boolean flagE = true;
	private Boolean flagF = true;
	private Boolean flagG = false;
	CheckField checkH;
	CheckField checkI;
	CheckField checkJ;
	CheckField checkK;
	CheckField checkL;
	FieldBase totalField;
	private final int maxRows = 20000;

	private final Pattern valuePattern = Pattern.compile(stringTable[46], Pattern.CASE_INSENSITIVE);
	private final String labelText = stringTable[83];
	private final String captionText = stringTable[55];
	private final int refreshInterval = 1000;
	String statusMessage = "";

	private static final String[] stringTable;

	static {
		// Decodes the packed string table: the first part with key 103, the second with key 115.
		String[] table = new String[103];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		int key = 103;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 53;
					break;
				case 1:
					mask = 38;
					break;
				case 2:
					mask = 32;
					break;
				case 3:
					mask = 14;
					break;
				case 4:
					mask = 124;
					break;
				case 5:
					mask = 8;
					break;
				default:
					mask = 37;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\r';
			position = -1;
			key = 115;
			lastPart = true;
		}
		stringTable = table;
	}

	public PageForm(int id) throws ServiceException {
		super(new Session2(Startup.sessionStore.getSession(id)));
		target.init();
		target.setHomeDir(Startup.homeDir);
		categoryValues.addAll(target.getResults().getColumnValues(stringTable[6]));
		valueValues.addAll(target.getValueList());
		valueOptions.addAll(target.getExtras().getColumnValues(stringTable[27]));
	}

	private void buildFilterPanel(Composite parent) {
		Composite container = shop.Widgets.createGroup(parent, stringTable[22], 1);
		final LocalDateTime futureTime = LocalDateTime.now().withSecond(0).plusHours(1)
				.withMinute(0);
		final LocalDateTime pastTime = LocalDateTime.now().withSecond(0).minusHours(2).withMinute(0);
		Composite row1 = shop.Widgets.createPanel(container, 0xd);
		row1.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		nameField = new TextField2(row1, stringTable[34], "", 4);
		nameField.setWidth(110);
		nameField.resetValue();
		codeField = new TextField2(row1, stringTable[98], "", 100).setWidth(110);
		categoryCombo = new TextField(row1, new QueryBuilder(categoryValues)
				.withLabel(stringTable[24]).build());
		categoryCombo.setWidth(120);

		typeCombo = new ComboField(row1, stringTable[1], categoryOptions, stringTable[72]);
		typeCombo.setWidth(120);
		typeCombo.addListener(SWT.Selection, (Listener & Serializable) evt -> {
			boolean flag = typeCombo.getValue().equalsIgnoreCase(stringTable[93]);
			valueCombo1.setEnabled(flag);
			valueCombo2.setEnabled(flag);
			remarksField.setEnabled(flag);
			noteField.setEnabled(flag);
		});
		startDate = new DatePicker(row1, stringTable[17], LocalDate.from(pastTime));
		startTime = new DatePicker(row1, "", LocalTime.from(pastTime));

		var dir = new ComboField();
		dir.setup(row1, ComboField.optionsOf(Startup.reservedNames), Startup.homeDir);
		dir.addListener(SWT.Selection, (Listener & Serializable) evt -> {
			Startup.homeDir = dir.getValue();
			target.setHomeDir(Startup.homeDir);
		});
		dir.setWidth(100);
		valueCombo1 = new TextField(row1, new QueryBuilder(valueValues)
				.withLabel(stringTable[85]).build());
		valueCombo1.setWidth(120);
		valueCombo2 = new TextField(row1, new QueryBuilder(valueOptions)
				.withLabel(stringTable[14]).build());
		valueCombo2.setWidth(120);

		remarksField = new TextField2(row1, stringTable[96], "", 100).setWidth(110);
		noteField = new TextField2(row1, stringTable[47], "", 10);
		noteField.resetValue();
		noteField.setWidth(110);

		endDate = new DatePicker(row1, stringTable[26], LocalDate.from(futureTime));
		endTime = new DatePicker(row1, "", LocalTime.from(futureTime));
		Button queryButton = shop.Widgets.createButton(row1);
		queryButton.setLayoutData(new GridData(GridData.FILL_BOTH));
		queryButton.addListener(SWT.Selection, (Listener & Serializable) evt -> {
			runQuery(collectCriteria());
			resultsTable.setDirty(true);
		});

	}

	private void buildCheckboxPanel(Composite parent) {
		final Composite row2 = shop.Widgets.createRow(parent, 2);
		Composite titleGroup = shop.Widgets.createGroup(row2, "", 6);
		titleGroup.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		Composite group2 = shop.Widgets.createGroup(row2, "", 14);
		group2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
		shop.Widgets.emphasize(shop.Widgets.createTitle(titleGroup, target.getName().toUpperCase()));
		shop.Widgets.addSpacer(titleGroup, 10);

		includeAllBox = new CheckField(titleGroup, stringTable[35], includeAllFlag);
		includeAllBox.addListener(SWT.Selection, (Listener & Serializable) evt -> {
			includeAllFlag = includeAllBox.isChecked();
		});
		shop.Widgets.addSpacer(titleGroup, 10);
		var dir = new ComboField();
		dir.setup(titleGroup, ComboField.optionsOf(Startup.reservedNames), Startup.homeDir);
		dir.addListener(SWT.Selection, (Listener & Serializable) evt -> {
			Startup.homeDir = dir.getValue();
			target.setHomeDir(Startup.homeDir);
		});
		dir.setWidth(100);
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		CheckField checkA = new CheckField(group2, stringTable[56], flagA);
		checkA.getControl().setLayoutData(data);
		checkA.addListener(SWT.Selection, (Listener & Serializable) evt -> flagA = checkA.isChecked());
		CheckField checkB = new CheckField(group2, stringTable[58], flagB);
		checkB.getControl().setLayoutData(data);
		checkB.addListener(SWT.Selection, (Listener & Serializable) evt -> flagB = checkB.isChecked());
		CheckField checkC = new CheckField(group2, stringTable[20], flagC);
		checkC.getControl().setLayoutData(data);
		checkC.addListener(SWT.Selection, (Listener & Serializable) evt -> flagC = checkC.isChecked());
		CheckField checkD = new CheckField(group2, stringTable[57], flagD);
		checkD.getControl().setLayoutData(data);
		checkD.addListener(SWT.Selection, (Listener & Serializable) evt -> flagD = checkD.isChecked());
		CheckField checkE = new CheckField(group2, stringTable[15], flagE);
		checkE.getControl().setLayoutData(data);
		checkE.addListener(SWT.Selection, (Listener & Serializable) evt -> flagE = checkE.isChecked());
		CheckField checkF = new CheckField(group2, stringTable[65], flagF);
		checkF.getControl().setLayoutData(data);
		checkF.addListener(SWT.Selection, (Listener & Serializable) evt -> flagF = checkF.isChecked());
		CheckField checkG = new CheckField(group2, stringTable[64], flagG);
		checkG.getControl().setLayoutData(data);
		checkG.addListener(SWT.Selection, (Listener & Serializable) evt -> flagG = checkG.isChecked());
	}

	final void addActionButton(Composite parent, final String label) {
		if (label.isEmpty()) {
			new Label(parent, SWT.NONE);
			return;
		}
		Button btn = new Button(parent, SWT.FLAT);
		btn.setText("");
		btn.addListener(SWT.Selection, (Listener & Serializable) evt -> {
			new TextLookupDialog(target, label).open();
		});
	}

	boolean matchesFilter(TObject obj) {
		String type = obj.get(stringTable[76]).toUpperCase();
		String code = obj.get(stringTable[0]);
		String status = obj.get(stringTable[44]);
		boolean visitFlag = false;
		if (!flagA && status.equalsIgnoreCase(stringTable[3]))
			return false;
		if (!flagG && code.matches(stringTable[49]))
			return false;
		if (!flagB && status.equalsIgnoreCase(stringTable[7]))
			return false;
		if (!flagF && matchesPattern(type, code, obj.get(stringTable[2])))
			return false;
		visitFlag |= (flagD && type.equals(""));
		visitFlag |= (flagE && type.matches(stringTable[62]));
		visitFlag |= (flagC && type.equals(""));

		return visitFlag;
	}

	private Composite createTableTab(CTabFolder tabFolder) {
		Composite parent = shop.Widgets.createPanel(tabFolder, 1);
		buildCheckboxPanel(parent);
		ChoiceList cfg = ChoiceList
				.getOrCreateByName(stringTable[36], new String[] { stringTable[90], stringTable[42],
						stringTable[32], stringTable[101], stringTable[80], stringTable[53], stringTable[74] })
				.setFlags(EnumSet.of(ConfigFlag.NO_HEADER, ConfigFlag.NO_DETAILS,
						ConfigFlag.NO_SORT));
		cfg.setLabel(stringTable[30]);
		tableView = new TableRowEditor(this, parent, cfg);
		return parent;
	}

	private void buildTotalsRow(Composite parent) {
		Composite titleGroup = shop.Widgets.createGroup(parent, stringTable[88], 13);
		Composite row = shop.Widgets.createPanel(titleGroup, 2);

		totalField = new CounterBox(row, stringTable[50], "").build();
		checkH = createRefreshBox(titleGroup, stringTable[8]);
		checkI = createRefreshBox(titleGroup, stringTable[11]);
		checkJ = createRefreshBox(titleGroup, stringTable[75]);
		checkK = createRefreshBox(titleGroup, stringTable[18]);
		checkL = createRefreshBox(titleGroup, stringTable[59]);
		checkL.setValue(Boolean.valueOf(false));
	}

	private CheckField createRefreshBox(Composite parent, final String label) {
		CheckField field = new CheckField(parent, label + "", true);
		field.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
		field.addListener(SWT.Selection, (Listener & Serializable) evt -> resultsTable.refresh(true));
		return field;
	}

	private void runQuery(TObject params) {
		new RowProcessor(this, params).process();
		if (maxRows <= results.size()) {
			shop.Widgets.showMessage(stringTable[73]);
		}
		if (!statusMessage.isEmpty()) {
			shop.Widgets.showMessage(statusMessage);
		}
	}

	private Composite createResultsTab(CTabFolder tabFolder) {
		Composite parent = shop.Widgets.createPanel(tabFolder, 1);
		buildFilterPanel(parent);
		buildTotalsRow(parent);
		resultsTable = new RemarkEditor(this, parent, new String[] { stringTable[43],
				stringTable[54], stringTable[68], stringTable[39] }, EnumSet.of(ConfigFlag.NO_HEADER));
		typeCombo.refreshItems();
		return parent;
	}

	private TObject collectCriteria() {
		TObject criteria = new TObject();
		LocalDateTime startDateTime = DatePicker.combine(startDate, startTime);
		final String dateKey = stringTable[5];
		final String timeKey = stringTable[25];
		criteria.put(dateKey, startDateTime.format(DateFormats.dateFormatter));
		criteria.put(timeKey, startDateTime.format(DateFormats.timeFormatter));
		LocalDateTime endDateTime = DatePicker.combine(endDate, endTime);

		criteria.put(stringTable[41], endDateTime.format(DateFormats.dateFormatter));
		criteria.put(stringTable[79], endDateTime.format(DateFormats.timeFormatter));
		criteria.put(stringTable[63], codeField.getValue());
		criteria.put(stringTable[29], nameField.getValue());
		criteria.put(stringTable[31], categoryCombo.getValue());
		criteria.put(stringTable[86], typeCombo.getValue());
		if (valueCombo1.isValueSet()) {
			criteria.put(stringTable[102], valueCombo1.getValue());
		}
		if (valueCombo2.isValueSet()) {
			criteria.put(stringTable[100], valueCombo2.getValue());
		}
		if (remarksField.isValueSet()) {
			criteria.put(stringTable[84], remarksField.getValue());
		}
		if (noteField.isValueSet()) {
			criteria.put(stringTable[45], noteField.getValue());
		}
		return criteria;
	}

	final boolean matchesPattern(String type, String code, String value) {
		return code.equals(stringTable[92]) && type.equals("")
				&& this.valuePattern.matcher(value).find();
	}

	private void startRefreshTimer() {
		new RefreshTimer(this, DateFormats.formatPattern(stringTable[82], target), 15000,
				refreshInterval).start();
	}

	private boolean containsEntry(TObject candidate) {
		String[] wildcars = SettingsForm.getStringTable();
		Iterator iterator = entries.iterator();
		while (iterator.hasNext()) {
			TObject existing = (TObject) iterator.next();
			if (existing.get(stringTable[9]).equals(candidate.get(stringTable[9]))) {
				return true;
			}
			// Only the first entry is compared whenever the shared table is present.
			if (wildcars != null) break;
		}
		return false;
	}

	@Override
	public Composite createContents(Composite parent) {
		CTabFolder folder = new ResultTabFolder(this, parent, SWT.BOTTOM);
		CTabItem item1 = new CTabItem(folder, SWT.NONE);
		item1.setText(stringTable[60]);
		item1.setControl(createTableTab(folder));
		item1.setFont(Fonts.TITLE3.get());
		CTabItem item2 = new CTabItem(folder, SWT.NONE);
		item2.setText(stringTable[70]);
		item2.setControl(createResultsTab(folder));
		item2.setFont(Fonts.TITLE3.get());
		folder.setSelection(0);
		startRefreshTimer();

		return folder;
	}
}
