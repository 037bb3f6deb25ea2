package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Startup;
import shop.BasePage;
import shop.ColorName;
import shop.CounterBox;
import shop.DateFormats;
import shop.DatePicker;
import shop.LabelField;
import shop.QueryBuilder;
import shop.TextField;
import shop.Widgets;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

// Page listing records for a date range, with a summary line and a details view
class DateRangeForm extends BasePage {
	final SummaryTabs model;
	private static final String[] strings;

	// Decodes the string table; it is stored in two parts, each entry prefixed by its length
	static {
		String[] table = new String[77];
		int count = 0;
		String data = "";
		int length = "".length();
		int size = '\u0002';
		int pos = -1;
		int key = 59;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + size).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 14;
						break;
					case 1:
						mask = 120;
						break;
					case 2:
						mask = 67;
						break;
					case 3:
						mask = 119;
						break;
					case 4:
						mask = 107;
						break;
					case 5:
						mask = 10;
						break;
					default:
						mask = 18;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			if ((pos += size) < length) {
				size = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			length = "".length();
			size = '\b';
			pos = -1;
			key = 60;
			lastPart = true;
		}
		strings = table;
	}

	DateRangeForm(SummaryTabs tabs, Composite parent, String[] columns) {
		super(parent, columns);
		model = tabs;
	}

	@Override
	protected void init() {
		prepareLayout();
		model.leftCriteria = new DatePicker(Shells.controls, strings[57], LocalDate.now().minusDays(1));
		model.rightCriteria = new DatePicker(Shells.controls, strings[30], LocalDate.now());
		Button button = Widgets.button(Shells.controls);
		button.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		button.addListener(SWT.Selection, (Listener & Serializable) (event) -> {
			this.load(true);
		});
		model.options = new CounterBox(Shells.controls, strings[3], "").create();
		model.endFilter = new TextField(Shells.filterArea, new QueryBuilder(model.items).column(strings[62]));
		model.endFilter.addListener(SWT.Selection, (Listener & Serializable) (event) -> {
			this.refresh();
		});
	}

	@Override
	protected TResult query() {
		try {
			LocalDateTime from = model.leftCriteria == null ? LocalDateTime.now().minusDays(1) : model.leftCriteria.getStartTime();
			LocalDateTime to = model.rightCriteria == null ? LocalDateTime.now() : model.rightCriteria.getEndTime();
			return model.session.loadByDateRange(from.format(Startup.dateFormatter), to.format(Startup.dateFormatter));
		} catch (ServiceException e) {
			return null;
		}
	}

	@Override
	protected void updateSummary() {
		TResult result = getResult();
		model.options.setValue(FormatUtil.format(result.sumDouble(strings[39]), FormatUtil.NUMBER_FORMAT)
				+ strings[35] + FormatUtil.format(result.sumDouble(strings[42]), FormatUtil.NUMBER_FORMAT)
				+ strings[47]);
		Shells.controls.layout(true);
	}

	@Override
	protected void showDetails() {
		(new ReportDialog(this, model.session)).open();
	}

	@Override
	public String formatValue(TObject row, String column) {
		if (column.equalsIgnoreCase(strings[39])) {
			return FormatUtil.formatCell(row.get(column), FormatUtil.NUMBER_FORMAT);
		} else {
			return column.equalsIgnoreCase(strings[55])
					? row.formatLong(column)
					: row.get(column);
		}
	}

	@Override
	protected Color getCellColor(TObject row, String column) {
		return !column.equalsIgnoreCase(strings[16])
				? null
				: (!row.valueEqualsAny(strings[16], new String[]{strings[49]})
						? ColorName.RED.getColor()
						: null);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void onRowSelected(TObject row) {
	}

	@Override
	public void bindRow(TObject row) {
	}

	@Override
	protected boolean isVisible(TObject row) {
		if ((model.endFilter.isBlank()
				|| !model.result
				.findRowByKeys(strings[26], row.get(strings[26]), strings[70], model.endFilter.getText())
				.isEmpty())) {
			return matchesSearch(row, new String[]{strings[26], strings[36], strings[25],
					strings[16]});
		}
		return false;
	}

	@Override
	protected void buildFields(Composite parent, TObject row) {
		Composite section = createSection(1);
		Composite columns = Widgets.grid(section, 3);
		Composite first = Widgets.grid(columns, 2);
		Composite second = Widgets.grid(columns, 2);
		Composite third = Widgets.grid(columns, 2);
		DateFormats.addTitle(model.session, first, row.get(strings[1]));
		new LabelField(first, strings[31], row.get(strings[41]));
		new LabelField(first, strings[75], row.get(strings[68]));
		new LabelField(first, strings[52], row.get(strings[64]));
		new LabelField(first, strings[34], row.get(strings[23]));
		new LabelField(first, strings[8], row.get(strings[2]));
		new LabelField(first, strings[56], row.formatLong(strings[61]));
		new LabelField(first, strings[53], FormatUtil.format(row.get(strings[48]), FormatUtil.NUMBER_FORMAT));
		new LabelField(second, strings[27], row.get(strings[6]));
		new LabelField(second, strings[12], row.get(strings[59]));
		new LabelField(second, strings[19], row.formatLong(strings[50]));
		new LabelField(second, strings[5], row.get(strings[9]));
		new LabelField(second, strings[24], row.get(strings[13]));
		new LabelField(second, strings[17], row.get(strings[4]));
		new LabelField(second, strings[65], FormatUtil.format(row.get(strings[28]), FormatUtil.NUMBER_FORMAT));
		new LabelField(second, strings[43], FormatUtil.format(row.get(strings[73]), FormatUtil.NUMBER_FORMAT));
		new LabelField(third, strings[7], row.get(strings[14]));
		new LabelField(third, strings[37], row.get(strings[29]));
		new LabelField(third, strings[32], row.formatLong(strings[67]));
		new LabelField(third, strings[71], row.get(strings[15]));
		new LabelField(third, strings[45], row.get(strings[60]));
		new LabelField(third, strings[20], row.get(strings[10]));
		new LabelField(third, strings[63], FormatUtil.format(row.get(strings[66]), FormatUtil.NUMBER_FORMAT));
		new LabelField(third, strings[11], FormatUtil.format(row.get(strings[76]), FormatUtil.NUMBER_FORMAT));
		Composite footer = Widgets.grid(section, 2);
		new LabelField(footer, strings[54], row.get(strings[33]));
		new LabelField(footer, strings[22], row.get(strings[58]));
	}
}
