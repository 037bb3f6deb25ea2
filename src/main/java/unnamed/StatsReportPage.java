/*
 * Builds a report page on the shared base page: a toolbar button opens an options dialog, a check
 * box and a text filter trigger a refresh, and status-bar counters show totals. Rows are loaded
 * through the shared state object, and each table cell is formatted, colored and given a font
 * according to its column. All column, field and label names are read from a static table that is
 * filled once when the class loads. The widgets that init stores on the state are read later by
 * updateValues and canEdit, so init must run before either of them.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.auth.SessionState;

import shop.BasePage;
import shop.CheckField;
import shop.ChoiceList;
import shop.ColorName;
import shop.CounterBox;
import shop.DateFormats;
import shop.LabelField;
import shop.QueryBuilder;
import shop.TextField;
import shop.Widgets;
import shop.func.DateUtil;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

class StatsReportPage extends BasePage {

	/**
	 * Shared with the options dialog, the loader and the edit dialog, and holds the filter and
	 * counter widgets that init creates.
	 */
	final StatsReportState state;
	private static final String[] STRINGS;

	// Decodes the string table
	static {
		// Each decoded segment takes the next slot, so more than 70 segments would throw
		// ArrayIndexOutOfBoundsException.
		String[] table = new String[70];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// The first segment's length is given here, and each later length is read from the char
		// just before that segment.
		char segmentLength = '\u0016';
		// Starting at -1 lets the increment at the top of the loop land on the segment's first
		// char and step past each length char.
		int position = -1;
		int key = 111;
		boolean secondPass = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			// The body runs before its test, so each segment needs at least one char.
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 17;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 113;
						break;
					case 3:
						mask = 36;
						break;
					case 4:
						mask = 55;
						break;
					case 5:
						mask = 97;
						break;
					default:
						mask = 21;
						break;
				}
				// Each char is XORed with key^mask, where the mask cycles through seven values by
				// index, so applying the same step again restores it.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning makes equal entries share one instance.
			table[count++] = new String(chars).intern();
			if ((position += segmentLength) < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			// After the first text ends, the loop starts a second pass with its own key and first
			// length, then stops at the end of that text.
			if (secondPass) {
				break;
			}
			secondPass = true;
			packed = "";
			packedLength = "".length();
			segmentLength = '\t';
			position = -1;
			key = 38;
		}
		STRINGS = table;
	}

	StatsReportPage(StatsReportState state, Composite parent, ChoiceList choiceList) {
		super(parent, choiceList);
		this.state = state;
	}

	@Override
	protected void init() {
		// Each begin call opens a bar section, and the widgets created after it are placed there,
		// so this order lays out toolbar, filters and status.
		beginToolbar();
		// Casting to Listener & Serializable makes the lambdas serializable.
		addButton(STRINGS[23]).addListener(SWT.Selection, (Listener & Serializable) e -> new StatsOptionsDialog(state).open());
		state.checkField = new CheckField(shells.filterBar, STRINGS[63], false);
		state.checkField.addListener(SWT.Selection, (Listener & Serializable) e -> refresh());
		beginFilters();
		state.textField = new TextField(shells.filterBar, new QueryBuilder(state.queryBase).get(STRINGS[9]));
		state.textField.addListener(SWT.Selection, (Listener & Serializable) e -> refresh());
		beginStatus();
		Widgets.addSpacer(shells.statusBar, 10);
		state.countField = new CounterBox(shells.statusBar, STRINGS[41], "").pack();
		Widgets.addSpacer(shells.statusBar, 10);
		state.totalField = new CounterBox(shells.statusBar, STRINGS[50], "").pack();
		// The third counter is added only when a record is present and the session is not on a
		// tablet.
		if (state.record != null) {
			if (!SessionState.getInstance().isTablet()) {
				Widgets.addSpacer(shells.statusBar, 10);
				new CounterBox(shells.statusBar, STRINGS[42], state.record.get(STRINGS[5]) + "").pack();
			}
		}
		getTable().setData(STRINGS[54], 2);
	}

	@Override
	protected TResult loadResult() {
		// prepare fills state.result, which is then returned.
		state.prepare();
		return state.result;
	}

	@Override
	protected void addStatsColumns() {
		state.dataModel.load(Mode.DEDUPSTATVM);
		state.dataModel.load(Mode.OCCSUMVM);
	}

	@Override
	protected void updateValues() {
		TResult result = getResult();
		// Sums the column over every result row and formats the total with the MB unit.
		state.countField.setValue(FormatUtil.formatTotal(result.sumDouble(STRINGS[48]), FormatUtil.MB));
		state.totalField.setValue(FormatUtil.formatTotal(result.sumDouble(STRINGS[55]), FormatUtil.MB));
		// Lays the bar out again so the counters fit their new values.
		shells.statusBar.layout(true);
	}

	@Override
	protected String formatValue(TObject row, String col) {
		// Columns are checked in order, the first match returns, and any other column falls
		// through to the base formatting.
		if (col.equalsIgnoreCase(STRINGS[13])) {
			String s = row.get(col);
			if (s.toUpperCase().contains(STRINGS[4])) {
				s = STRINGS[20];
			}
			// This test sees the value after the first replacement, so when both tests match, the
			// second replacement wins.
			if (s.toUpperCase().contains(STRINGS[38])) {
				s = STRINGS[59];
			}
			return s;
		}
		// Blank when empty or zero
		if (col.equalsIgnoreCase(STRINGS[65])) {
			if (row.isEmpty(STRINGS[56]) || row.getNumber(STRINGS[62]).doubleValue() == 0.0) {
				return "";
			}
			return FormatUtil.format(row.get(col), FormatUtil.MB);
		}
		if (col.matches(STRINGS[17])) {
			return DateUtil.format(row.get(col));
		}
		if (col.equalsIgnoreCase(STRINGS[21])) {
			return FormatUtil.format(row.get(col), FormatUtil.MB);
		}
		if (col.equalsIgnoreCase(STRINGS[3])) {
			// An empty status falls through to the later checks and finally to the base
			// formatting.
			if (!row.isEmpty(STRINGS[3])) {
				return formatStatus(row.valueEqualsAny(col, new String[] { STRINGS[47] }));
			}
		}
		if (col.equalsIgnoreCase(STRINGS[30])) {
			// Blank when the referenced numeric field is empty or zero; otherwise the value is put
			// through a format pattern and a suffix is appended.
			if (row.isEmpty(STRINGS[62]) || row.getNumber(STRINGS[62]).doubleValue() == 0.0)
				return "";
			return String.format(STRINGS[43], row.get(col)) + STRINGS[28];
		}
		if (col.equalsIgnoreCase(STRINGS[10])) {
			return FormatUtil.format(row.get(col), FormatUtil.MB);
		}
		if (col.equalsIgnoreCase(STRINGS[51])) {
			return DateFormats.formatRow(row);
		}
		if (col.equalsIgnoreCase(STRINGS[26])) {
			return DateFormats.format(row, col, 48);
		}
		if (col.equalsIgnoreCase(STRINGS[62])) {
			return FormatUtil.format(row.get(col), FormatUtil.MB);
		}
		return super.formatValue(row, col);
	}

	@Override
	protected Color cellColor(TObject row, String col) {
		// The flagged rows in this column get red here and the bold font in cellFont.
		if (col.equalsIgnoreCase(STRINGS[26])) {
			if (row.getBool(STRINGS[53])) {
				return ColorName.RED.color();
			}
		}
		if (col.equalsIgnoreCase(STRINGS[44])) {
			if (row.valueContainsAny(STRINGS[31], new String[] { "" })) {
				return ColorName.YELLOW2.color();
			}
			// null keeps the default color.
			return null;
		}
		if (col.equalsIgnoreCase(STRINGS[3])) {
			return statusColor(row.valueEqualsAny(col, new String[] { STRINGS[14] }));
		}
		return null;
	}

	@Override
	protected Font cellFont(TObject row, String col) {
		if (col.equalsIgnoreCase(STRINGS[26])) {
			if (row.getBool(STRINGS[53])) {
				return boldFont;
			}
		}
		return null;
	}

	@Override
	protected void runLoader() {
		new StatsLoader(this, state.dataModel).start();
	}

	@Override
	protected boolean canEdit(TObject o) {
		// Don't show if text field is not empty and value does not contain the text
		if (!state.textField.isEmpty() && !o.valueContainsAny(STRINGS[33], new String[] { state.textField.getText() })) {
			return false;
		}
		// Don't show rows without the flag while the check field is checked
		if (state.checkField.isChecked() && !o.getBool(STRINGS[27])) {
			return false;
		}
		// Rows that pass both filters must still match the search on four fields.
		return matchesSearch(o, new String[] { STRINGS[12], STRINGS[68], STRINGS[49], STRINGS[61] });
	}

	@Override
	public void onLoad(TObject o) {}

	@Override
	public void onRefresh(TObject o) {
		// Only when the dialog's open returns true are the columns set up again and the table
		// reloaded.
		if (new StatsEditDialog(state.dataModel, this).open()) {
			addStatsColumns();
			reloadTable();
		}
	}

	@Override
	public void onDispose() {}

	private Composite createSummaryTab(Composite parent, TObject record) {
		Composite tab = createForm(parent);
		new LabelField(tab, STRINGS[15], record.get(STRINGS[15]));
		new LabelField(tab, STRINGS[60], record.get(STRINGS[46]));
		new LabelField(tab, STRINGS[24], FormatUtil.format(record.get(STRINGS[10]), FormatUtil.MB));
		new LabelField(tab, STRINGS[66], DateUtil.format(record.get(STRINGS[6])) + STRINGS[7] + DateFormats.format(record, STRINGS[64], 48) + STRINGS[29]);
		new LabelField(tab, STRINGS[67], record.get(STRINGS[45]));
		new LabelField(tab, STRINGS[69], record.get(STRINGS[35]));
		new LabelField(tab, STRINGS[8], record.get(STRINGS[39]));
		new LabelField(tab, STRINGS[25], record.get(STRINGS[52]));
		return tab;
	}

	private Composite createDetailTab(Composite parent, TObject record) {
		Composite tab = Widgets.createComposite(parent, 1);
		new StatsDetailTable(this, tab, new String[] { STRINGS[58] }, record);
		return tab;
	}

	@Override
	protected void createTabs(Composite parent, TObject record) {
		TabFolder tabFolder = Widgets.createTabFolder(parent);
		TabItem summaryTab = new TabItem(tabFolder, SWT.NONE);
		// Only the summary tab's title is translated; the detail tab's title is used as stored.
		summaryTab.setText(SessionState.translate(STRINGS[19]));
		summaryTab.setControl(createSummaryTab(tabFolder, record));
		// The detail tab item is kept on the state so code holding the state can reach it.
		state.labelTab = new TabItem(tabFolder, SWT.NONE);
		state.labelTab.setText(STRINGS[22]);
		state.labelTab.setControl(createDetailTab(tabFolder, record));
	}

}
