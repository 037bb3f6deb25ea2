/*
 * Builds a settings page with three tabs: filter fields, a one-column list editor and a
 * format-dependent detail area. The constructor loads primary rows once and keeps one column of
 * the matching rows as the choices for the first combo. Selection listeners on the filter tab
 * enable, disable or refill dependent widgets as choices change. The detail tab rebuilds its lower
 * panel whenever the format combo changes. On submit, checkInput validates the default object and
 * applies its derived settings, reporting a ServiceException through an error dialog.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import shop.CheckField;
import shop.ComboField;
import shop.DatePicker;
import shop.SpinnerField;
import shop.TablePanel;
import shop.TextField2;
import shop.ToggleSpinner;
import shop.Widgets;

import tobject.TResult;

public class SearchSettingsPage extends ExportSettingsPage {
	/**
	 * Created by createListTab but disabled from the mode listener on the filter tab; that works
	 * because the listener only runs after fillContent has built every tab.
	 */
	private Composite optionsPanel;
	
	/**
	 * Choices for inputPath; filled once by the constructor and read when the filter tab is built.
	 */
	private final ArrayList<String> items = new ArrayList<>();
	/**
	 * Preselected inputPath value; the public constructor overwrites it after the private one, so
	 * it must be set before fillContent runs.
	 */
	private String initialValue = "";
	private SearchSettingsPage(Session2 session) throws ServiceException {
		super(session);
		defaultObject = session.getObject(strings19[59]);
		setHeading(strings19[33]);
		setDescription(strings19[47]);
		TResult list = session.loadPrimaryRows(true);
		// Keeps only rows whose field equals the wanted value, ignoring case, before another
		// column is collected into items.
		list.removeWhere(obj -> {
			return !obj.get(strings19[15]).equalsIgnoreCase(strings19[21]);
		});
		items.addAll(list.getColumnValues(strings19[56]));
	}
	
	public SearchSettingsPage(Session2 session, String value) throws ServiceException {
		this(session);
		initialValue = value;
	}

	@Override
	public void fillContent(Composite parent) {
		TabFolder tabs = Widgets.createTabFolder(parent);
		TabItem item;

		item = new TabItem(tabs, SWT.NONE);
		item.setText(strings19[51]);
		item.setControl(createFilterTab(tabs));

		// Unlike the other two tabs, this item is kept in the tabItem field.
		tabItem = new TabItem(tabs, SWT.NONE);
		tabItem.setText(strings19[19]);
		tabItem.setControl(createListTab(tabs));

		item = new TabItem(tabs, SWT.NONE);
		item.setText(strings19[22]);
		item.setControl(createDetailTab(tabs));

	}

	private Composite createListTab(Composite parent) {
		optionsPanel = Widgets.createPanel(parent, 1);
		String[] titles = { strings19[61] };
		resultTable = new ListEditor(this, optionsPanel, titles);
		return optionsPanel;
	}
	
	private Composite createFilterTab(Composite parent) {
		Composite filterPanel, filterRow, nestedPanel;
		
		filterPanel = Widgets.createPanel(parent, 1);
		filterRow = Widgets.createSpacerComposite(filterPanel, 2);
		// Starts at initialValue, which is empty when the public constructor was given an empty
		// string.
		inputPath = new ComboField(filterRow, strings19[58], items, initialValue);
		inputPath.getCombo().setVisibleItemCount(15);
		fileName = new TextField2(filterRow, strings19[50], "", 30).build();
		sheetName = new TextField2(filterRow, defaultObject.describeValue(strings19[52]), "", 255);
		Widgets.setHorizontalSpan(Widgets.createLabel(filterRow, strings19[29]), 2);
		titleText = new Text(filterRow, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		titleText.setTextLimit(512);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 110;
		titleText.setLayoutData(gridData);
		Widgets.setVerticalSpan(titleText, 2);
		Widgets.setHorizontalSpan(titleText, 2);
		mode2 = new ComboField(filterRow, defaultObject.describeValue(strings19[24]), optionKeys, strings19[7]);
		mode2.getCombo().setVisibleItemCount(12);
		// Two mode values enable category and its label; two other values swap the category list
		// between sortKeys and filterKeys; two more disable the list panel and enable serverPath,
		// and any other value reverses that last pair.
		mode2.addListener(SWT.Selection, (Listener & Serializable)event->{
			boolean opListSelected = mode2.getValue().equalsIgnoreCase(strings19[64]) || mode2.getValue().equalsIgnoreCase(strings19[11]);
			category.setEnabled(opListSelected);
			statusLabel.setEnabled(opListSelected);
			if (mode2.getValue().equalsIgnoreCase(strings19[6])) {
				category.setItems(sortKeys);
			}
			if (mode2.getValue().equalsIgnoreCase(strings19[35])) {
				category.setItems(filterKeys);
			}
			
			boolean pathSelected = mode2.getValue().equalsIgnoreCase(strings19[39]) || mode2.getValue().equalsIgnoreCase(strings19[12]);
			optionsPanel.setEnabled(!pathSelected);
			serverPath.setEnabled(pathSelected);
		});
		// Prefilled from the default object and kept disabled until the mode listener picks a path
		// value.
		serverPath = new TextField2(filterRow, strings19[55], defaultObject.get(strings19[37]), 255);
		serverPath.setEnabled(false);
		statusLabel = Widgets.createLabel(filterRow, strings19[41]);
		statusLabel.setEnabled(false);
		nestedPanel = Widgets.createRowComposite(filterRow, 2);
		category = new ComboField(nestedPanel, filterKeys, "");
		category.setEnabled(false);
		category.addListener(SWT.Selection, (Listener & Serializable)event->{
			// The action button is usable only while category holds one specific value.
			actionButton.setEnabled(category.getValue().equalsIgnoreCase(strings19[18]));
		});
		actionButton = Widgets.createButton(nestedPanel, strings19[10]);
		actionButton.addListener(SWT.Selection, (Listener & Serializable)event->{
			runExport();
		});
		actionButton.setEnabled(false);
		userName = new SpinnerField(filterRow, defaultObject.describeValue(strings19[45]), 5, 1, 10);
		// remarks is only assigned when this check is enabled.
		if (Checks2.isEnabled(strings19[1])) {
			// Upper bound is 24 * 60 = 1440.
			remarks = new SpinnerField(filterRow, strings19[14], 0, 0, 24 * 60);
		}
		// Today at 23:00:00, with nanoseconds kept; for example 14:37:12.5 becomes 23:00:00.5. Its
		// date part seeds startDate and dueDate, its time part seeds endDate.
		LocalDateTime now = LocalDateTime.now().withHour(23).withMinute(0).withSecond(0);
		Widgets.createLabel(filterRow, strings19[43]);
		nestedPanel = Widgets.createRowComposite(filterRow, 3);
		startDate = new DatePicker(nestedPanel, LocalDate.from(now));
		endDate = new DatePicker(nestedPanel, strings19[16], LocalTime.from(now));
		Widgets.createLabel(filterRow, defaultObject.describeValue(strings19[44]) + "");
		nestedPanel = Widgets.createRowComposite(filterRow, 2);
		comment = new SpinnerField(nestedPanel, 1, 1, 999);
		region = new ComboField(nestedPanel, tagLabels, strings19[13]).setWidth(100);
		region.addListener(SWT.Selection, (Listener & Serializable)event->{
			// The count spinner is disabled only while region holds one particular value.
			comment.setEnabled(!region.getValue().equalsIgnoreCase(strings19[23]));
		});
		Widgets.createLabel(filterRow, strings19[8]);
		nestedPanel = Widgets.createRowComposite(filterRow, 3);
		dueDate = new DatePicker(nestedPanel, LocalDate.from(now));
		// Starts disabled because selectedOwner starts checked; the listener enables it only while
		// the box is unchecked.
		dueDate.setEnabled(false);
		selectedOwner = new CheckField(nestedPanel, strings19[30], true);
		selectedOwner.addListener(SWT.Selection, (Listener & Serializable)event->{
			dueDate.setEnabled(!selectedOwner.isChecked());
		});

		return filterPanel;
	}
	
	private void populateTab(Composite parent, int index) {
		// For index 0, option fields are always built and range fields are added too unless
		// layoutMode is 0; any other index builds only range fields.
		int layoutMode = LayoutFlags.mode();
		if (index == 0) {
			createOptionFields(parent);
			if (layoutMode == 0) {
				return;
			}
		}
		createRangeFields(parent);
	}
	
	private Composite createDetailTab(Composite parent) {
		Composite detailPanel, headerPanel, hiddenPanel;
		
		detailPanel = Widgets.createFillPanel(parent, 1);
		headerPanel = Widgets.createGridComposite(detailPanel, 2);
		headerPanel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		formatSelector = new ComboField(headerPanel, defaultObject.describeValue(strings19[57]), formatKeys, strings19[34]);
		hiddenPanel = Widgets.createGridComposite(detailPanel, 1);
		hiddenPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Old children are cleared first so rebuilds don't stack controls; layout and
		// initializeBounds then resize for the new content.
		formatSelector.addListener(SWT.Selection, (Listener & Serializable)event->{
			Widgets.clearChildren(hiddenPanel);
			populateTab(hiddenPanel, formatSelector.getSelectionIndex());
			hiddenPanel.layout(true);
			initializeBounds();
		});
		// Builds the index 0 content once so the panel isn't empty before any selection.
		populateTab(hiddenPanel, 0);
		
		return detailPanel;
	}

	private void createOptionFields(Composite parent) {
		Composite rightPanel;
		
		rightPanel = Widgets.createSpacerComposite(parent, 2);
		// These fields, like the range fields, are replaced on every rebuild and then point to the
		// newest widgets.
		notes = new SpinnerField(rightPanel, defaultObject.describeValue(strings19[48]), 1, 1, 999);
		status = new ComboField(rightPanel, defaultObject.describeValue(strings19[53]), columnKeys, strings19[38]);
		priority = new ComboField(rightPanel, defaultObject.describeValue(strings19[60]), rowKeys, strings19[25]);
	}

	private void createRangeFields(Composite parent) {
		int width;
		Composite statusPanel;
		
		statusPanel = Widgets.createGridComposite(parent, 5);
		exportFormat = new ToggleSpinner(statusPanel, defaultObject.describeValue(strings19[63]), strings19[5], strings19[25], strings19[25], 1, 31);
		// Shared by the three tables below, each preset to the same value.
		width = 13;
		selectedTags = new TablePanel(statusPanel, fieldKeys, defaultObject.describeValue(strings19[54]), width).withValue(strings19[25]);
		excludedTags = new TablePanel(statusPanel, sourceKeys, defaultObject.describeValue(strings19[3]), width).withValue(strings19[25]);
		extraTags = new TablePanel(statusPanel, rowKeys, defaultObject.describeValue(strings19[27]), width).withValue(strings19[25]);
		
	}
	
	@Override
	protected boolean checkInput() {
		String msg;
		
		if (!matches(defaultObject)) {
			return false;
		}
		try {
			applySettings(Checks2.toSettings(defaultObject));
			return true;
		} catch (ServiceException error) {
			msg = error.getMessage();
		}
		return Widgets.showError(msg);
	}

	/**
	 * Holds 65 text entries, read by index throughout the page.
	 */
	private static final String[] strings19;
	static {
		// Each chunk is XORed with a seed and a seven-value pattern chosen by position, then
		// interned and appended in order; the table is assigned only after both groups are done.
		String[] decoded = new String[65];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		int partLength = 28;
		int offset = -1;
		int seed = 65;
		boolean lastGroup = false;
		while (true) {
			char[] chars = source.substring(++offset, offset + partLength).toCharArray();
			int k = 0;
			// the first character is decoded before the length is checked
			do {
				// The pattern repeats every seven characters, so position 8 uses the same value as
				// position 1.
				chars[k] ^= seed ^ ((k % 7) == 0 ? 107 : (k % 7) == 1 ? 16 : (k % 7) == 2 ? 96 : (k % 7) == 3 ? 72 : (k % 7) == 4 ? 89 : (k % 7) == 5 ? 109 : 66);
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			// After each chunk, the char right after it gives the next chunk's length and the
			// offset moves past that char.
			if ((offset += partLength) < sourceLength) {
				partLength = source.charAt(offset);
				continue;
			}
			// The loop ends after the second group, which starts with seed 5 and a first chunk
			// length of 10.
			if (lastGroup) {
				break;
			}
			source = "";
			sourceLength = "".length();
			partLength = 10;
			offset = -1;
			seed = 5;
			lastGroup = true;
		}
		strings19 = decoded;
	}
}
