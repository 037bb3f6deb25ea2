/*
 * Builds a tabbed summary view inside an SWT TabFolder. createTabs adds each tab and fills it
 * through a matching build method, which hands a one-column panel and a set of labels from STRINGS
 * to a section class. The constructor must run first, because it copies the configured values into
 * items, loads result and fixes the 30-day window the chart uses. The static block fills STRINGS
 * once, before any instance exists.
 */
package unnamed;

import chart.apex.ApexColumn;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.ComboField;
import shop.Widgets;
import shop.CounterBox;
import shop.DatePicker;
import shop.Holder;
import shop.TextField;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class SummaryTabs extends ReportHost
{
	final ArrayList<String> keys;
	private final int days;
	ComboField dataset;
	final TResult result;
	TextField startFilter, endFilter;
	final ArrayList<String> items;
	CounterBox options;
	DatePicker leftCriteria, rightCriteria;
	private static final String[] STRINGS;

	static
	{
		// The table holds 39 entries; the first unpack call fills it from index 0 and returns the
		// index where the second call continues.
		String[] table = new String[39];
		int next = unpack("", 24, 22, table, 0);
		unpack("", 23, 63, table, next);
		STRINGS = table;
	}

	/**
	 * Splits a packed blob into length-prefixed pieces, unmasks each piece
	 * and stores it in the table starting at the given index.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] table, int next)
	{
		int length = firstLength;
		int pos = 0;
		while (true) {
			// The caller gives the first piece's length; each later length is read from the single
			// character that follows the previous piece.
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int index = 0;
			do {
				// Each character is XORed with the key combined with one of seven mask values
				// chosen by its position, so the mask sequence repeats every seven characters.
				chars[index] = (char) (chars[index] ^ (key ^ mask(index % 7)));
			} while (++index < chars.length);
			table[next++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return next;
			}
			length = packed.charAt(pos++);
		}
	}

	/**
	 * unpack only passes slots 0 to 6; slots 0 to 5 have their own values and slot 6 falls to the
	 * default.
	 */
	private static int mask(int slot)
	{
		switch (slot) {
			case 0:
				return 110;
			case 1:
				return 27;
			case 2:
				return 12;
			case 3:
				return 106;
			case 4:
				return 77;
			case 5:
				return 56;
			default:
				return 23;
		}
	}

	public SummaryTabs(Session2 session)
	{
		super(session);
		keys = new ArrayList<>(Arrays.asList(STRINGS[13], STRINGS[15], STRINGS[36]));
		days = 30;
		items = new ArrayList<>();
		// The configured values are added into this class's own list rather than kept as the
		// config's list object.
		var values = session.getConfig().getList(STRINGS[2]);
		items.addAll(values);
		result = session.loadResult(true);
	}

	private Composite buildReportTab(Composite tab)
	{
		Composite panel = Widgets.create(tab, 1);
		new OverviewTab(this, panel, new String[] {
				STRINGS[30], STRINGS[31], STRINGS[26], STRINGS[29],
				STRINGS[19]});

		return panel;
	}

	private Composite buildListTab(Composite tab)
	{
		Composite panel = Widgets.create(tab, 1);
		new ListTab(this, panel, new String[] {
				STRINGS[14], STRINGS[1], STRINGS[11], STRINGS[12],
				STRINGS[33], STRINGS[21], STRINGS[22], STRINGS[38]}, java.util.EnumSet.noneOf(shop.ConfigFlag.class));

		return panel;
	}

	private Composite buildSettingsTab(Composite tab)
	{
		Composite panel = Widgets.create(tab, 1);
		new SettingsTab(this, panel, new String[] {
				STRINGS[0], STRINGS[25], STRINGS[7], STRINGS[6]});

		return panel;
	}

	private Composite buildDetailTab(Composite tab)
	{
		Composite panel = Widgets.create(tab, 1);
		new DateRangeForm(this, panel, new String[] {
				STRINGS[3], STRINGS[24], STRINGS[5], STRINGS[32], STRINGS[18],
				STRINGS[34], STRINGS[37], STRINGS[10]});
		return panel;
	}

	private Composite buildChartTab(Composite tab)
	{
		Composite panel = Widgets.create(tab, 1);
		Composite cpv = Widgets.createChild(panel, 1);
		// If drawing throws a ServiceException, the chart tab keeps its empty child panel and tab
		// creation still goes on.
		try {
			drawChart(cpv);
		} catch (ServiceException ignored) {
		}
		return panel;
	}

	private void drawChart(Composite cpv) throws ServiceException
	{
		var table = SettingsForm.getStringTable();
		var column = new ApexColumn(cpv);
		// The range runs from midnight 30 days before today to 23:59 today, so it spans 31
		// calendar days.
		LinkedHashMap<Long, Double> map = column.getMapDates(
				LocalDateTime.now()
						.withHour(0)
						.withMinute(0)
						.withSecond(0)
						.withNano(0)
						.minusDays(this.days),
				LocalDateTime.now()
						.withHour(23)
						.withMinute(59)
						.withSecond(0)
						.withNano(0));

		for (var invoice: target.listRecent(this.days)) {
			// An error while reading or adding one record is swallowed, and that record then adds
			// nothing to the map.
			try {
				var timestamp = MyShop.parseTime(invoice.get(STRINGS[17]) + STRINGS[28]);
				var amount = invoice.getDouble(STRINGS[4]);
				var oldAmount = map.get(timestamp);
				map.put(timestamp, oldAmount + amount);
			} catch (Exception ex) {
			}
			if (table != null) {
				break;
			}
		}
		// The series is added after all records are summed, so the chart shows each timestamp's
		// total.
		column.getJson().addTimeSeries(STRINGS[16], map);
		column.show();
	}

	public void createTabs(Composite folderPane)
	{
		var folder = new TabFolder(folderPane, SWT.NONE);

		// The report tab appears only when this check passes; without it every later tab sits one
		// position earlier.
		if (target.check(STRINGS[23]))
		{
			var reportTab = new TabItem(folder, SWT.NONE);
			reportTab.setText(STRINGS[8]);
			reportTab.setControl(buildReportTab(folder));
		}

		var detailTab = new TabItem(folder, SWT.NONE);
		detailTab.setText(STRINGS[9]);
		detailTab.setControl(buildDetailTab(folder));

		// The list tab is also stored in the inherited mainTab field.
		var listTab = mainTab = new TabItem(folder, SWT.NONE);
		listTab.setText(STRINGS[20]);
		listTab.setControl(buildListTab(folder));

		var settingsTab = new TabItem(folder, SWT.NONE);
		settingsTab.setText(STRINGS[27]);
		settingsTab.setControl(buildSettingsTab(folder));

		var chartTab = new TabItem(folder, SWT.NONE);
		chartTab.setText(STRINGS[35]);
		chartTab.setControl(buildChartTab(folder));
	}
}
