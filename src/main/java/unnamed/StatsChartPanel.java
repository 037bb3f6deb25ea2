/*
 * Builds a panel whose selector switches between five chart views of one site's statistics, each
 * drawn into a shared chart area beneath a shared control bar. The constructor loads the combo-box
 * option lists from Startup.sessionStore using the site's id and fills the selector's five rows;
 * buildUi must run afterwards to create the widgets and the selection listener. Each show method
 * lays out date pickers, an optional combo and a button, draws once, then redraws on each button
 * press. The draw methods query the store for the chosen window, fold rows into a map from epoch
 * milliseconds to values, and hand it to an ApexColumn or ApexLine chart.
 */
package unnamed;

import chart.apex.ApexColumn;
import chart.apex.ApexLine;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Startup;

import shop.ComboField;
import shop.DatePicker;
import shop.Widgets;
import shop.ResultDialog;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

/**
 * Panel with a selector that switches between five chart views of a site's statistics.
 */
public class StatsChartPanel {

	/**
	 * Created in buildUi; its selected index decides which view the listener builds.
	 */
	private ComboField chartSelector;
	/**
	 * Five rows added in the constructor; their order maps selector indexes 0 to 4 onto views 1 to
	 * 5, so reordering them changes which view each row opens.
	 */
	private final TResult summaryRows = new TResult();
	/**
	 * Filled once in the constructor and never refreshed, so names added to the store later only
	 * show up in a newly built panel.
	 */
	private final ArrayList<String> sessionList = new ArrayList<>();
	private final ArrayList<String> pageList = new ArrayList<>();
	private final ArrayList<String> dailyList = new ArrayList<>();
	/**
	 * Only its int id is read, and it is passed to every store query.
	 */
	final TObject site;

	/**
	 * Cleared on each selector change before the chosen view adds its charts.
	 */
	private Composite chartContainer;
	/**
	 * Holds the chosen view's pickers and button; cleared together with chartContainer and given a
	 * fixed width of 650 in buildUi.
	 */
	private Composite controlBar;
	private final int panelHeight = 180;

	/**
	 * Filled by the static block below; labels and column keys throughout the class are read from
	 * it by index.
	 */
	private static final String[] STRINGS;

	// Decodes the string table used by this class.
	static {
		// Fixed capacity; count advances once per decoded chunk.
		String[] decoded = new String[52];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Read as a char and used as a count: the length of the chunk about to be decoded.
		char chunkLength = ' ';
		int position = -1;
		int key = 49;
		boolean lastPart = false;
		// Each turn decodes one chunk; when the current data is used up, a second pass starts with
		// new data and key, and lastPart ends the loop after that pass.
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven constants by position within the chunk, restarting
				// at zero for each chunk.
				switch (index % 7) {
				case 0:
					mask = 126;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 72;
					break;
				case 3:
					mask = 106;
					break;
				case 4:
					mask = 56;
					break;
				case 5:
					mask = 110;
					break;
				default:
					mask = 93;
					break;
				}
				// XOR with key ^ mask is its own inverse, so applying the same mask to encoded
				// text restores the original characters.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning lets equal decoded strings share one instance.
			decoded[count++] = new String(chars).intern();
			// The char just past the chunk gives the next chunk's length; the pre-increment at the
			// top of the loop then skips over that length char.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// Resets position and length for the second pass, which uses a different key.
			data = "";
			dataLength = "".length();
			chunkLength = '\b';
			position = -1;
			key = 21;
			lastPart = true;
		}
		STRINGS = decoded;
	}

	/**
	 * Runs the three store queries once; categories 6 and 7 match those queried by drawCountChart
	 * and drawBreakdownChart, so each combo lists names from the same data its chart reads.
	 */
	public StatsChartPanel(TObject site) {
		var saved = TrendChartPanel.getFilter();

		this.site = site;
		sessionList.addAll(Startup.sessionStore.findByCategory(site.getInt(STRINGS[18]), 6).columnValues(STRINGS[25]));
		pageList.addAll(Startup.sessionStore.findByCategory(site.getInt(STRINGS[18]), 7).columnValues(STRINGS[35]));
		dailyList.addAll(Startup.sessionStore.findSeries(site.getInt(STRINGS[18])).columnValues(STRINGS[41]));

		// Each row carries its label under an empty key, which is what the selector displays.
		summaryRows.add(new TObject().putString("", STRINGS[9]));
		summaryRows.add(new TObject().putString("", STRINGS[5]));
		summaryRows.add(new TObject().putString("", STRINGS[24]));
		summaryRows.add(new TObject().putString("", STRINGS[44]));
		summaryRows.add(new TObject().putString("", STRINGS[37]));
		// Sets TrendChartPanel's static filter to an empty string when ResultDialog reports a
		// context id; the draw methods read that filter.
		if (ResultDialog.getContextId() != null) {
			TrendChartPanel.setFilter("");
		}
	}

	/**
	 * Lays out a centered row holding the selector and control bar, with the chart container in a
	 * separate grid beneath it.
	 */
	public void buildUi(Composite parent) {
		var wrapper = Widgets.createGrid(parent, 1);
		var row = Widgets.createRow(wrapper, 3);
		row.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		chartSelector = new ComboField(row, STRINGS[1], summaryRows);
		controlBar = Widgets.createRow(row, 1);
		Widgets.setWidth(controlBar, 650);
		chartContainer = Widgets.createGrid(wrapper, 1);

		// Clearing both areas first keeps old widgets from stacking. The index is shifted by one,
		// e.g. index 2 gives choice 3 and the session chart; with nothing selected, index -1 gives
		// 0, so no view is drawn and only the layouts run.
		chartSelector.addListener(SWT.Selection, (Listener & Serializable) event -> {
			Widgets.clear(chartContainer);
			Widgets.clear(controlBar);
			var choice = chartSelector.getSelectedIndex() + 1;
			if (choice == 1) showOverview();
			if (choice == 2) showListChart();
			if (choice == 3) showSessionChart();
			if (choice == 4) showDailyChart();
			if (choice == 5) showTrendChart();
			// The layout calls are needed for the newly added children to appear.
			chartContainer.layout(true);
			controlBar.layout(true);
		});

		// Draws the overview up front so the panel is not empty before any selection.
		showOverview();
	}

	/**
	 * Two columns each get a ColumnChartPanel over the last 30 days; the button adds fresh panels
	 * to both columns and lays them out.
	 */
	private void showOverview() {
		var controls = Widgets.createRow(controlBar, 5);
		var from = new DatePicker(controls, STRINGS[10], LocalDate.now().minusDays(30));
		var to = new DatePicker(controls, STRINGS[23], LocalDate.now());
		var leftColumn = Widgets.createGrid(chartContainer, 1);
		var rightColumn = Widgets.createGrid(chartContainer, 1);

		var button = Widgets.createButton(controls);
		button.addListener(SWT.Selection, (Listener & Serializable) event -> {
			new ColumnChartPanel(this, leftColumn, "", from, to);
			leftColumn.layout();
			new ColumnChartPanel(this, rightColumn, "", from, to);
			rightColumn.layout();
		});

		new ColumnChartPanel(this, leftColumn, "", from, to);
		new ColumnChartPanel(this, rightColumn, "", from, to);
	}

	private void showListChart() {
		var controls = Widgets.createRow(controlBar, 7);
		// The extra item passed after sessionList is the text that drawCountChart compares against
		// to decide whether to query all names.
		var listCombo = new ComboField(controls, STRINGS[50], sessionList, STRINGS[48]);
		listCombo.setWidth(180);
		var from = new DatePicker(controls, STRINGS[15], LocalDate.now().minusDays(30));
		var to = new DatePicker(controls, STRINGS[20], LocalDate.now());
		var chartArea = Widgets.createGrid(chartContainer, 1);

		var button = Widgets.createButton(controls);
		button.addListener(SWT.Selection, (Listener & Serializable) event -> {
			Widgets.clear(chartArea);
			// The combo's text is read at click time, so a changed selection takes effect on the
			// next press.
			drawCountChart(chartArea, from, to, listCombo.getSelectedText());
			chartArea.layout();
		});

		drawCountChart(chartArea, from, to, listCombo.getSelectedText());
	}

	private void showSessionChart() {
		var controls = Widgets.createRow(controlBar, 7);
		// pageList feeds the names; picking the extra item makes drawBreakdownChart query the
		// whole category.
		var pageCombo = new ComboField(controls, STRINGS[27], pageList, STRINGS[39]);
		pageCombo.setWidth(180);
		var from = new DatePicker(controls, STRINGS[10], LocalDate.now().minusDays(30));
		var to = new DatePicker(controls, STRINGS[23], LocalDate.now());
		var chartArea = Widgets.createGrid(chartContainer, 1);

		var button = Widgets.createButton(controls);
		button.addListener(SWT.Selection, (Listener & Serializable) event -> {
			Widgets.clear(chartArea);
			drawBreakdownChart(chartArea, from, to, pageCombo.getSelectedText());
			chartArea.layout();
		});

		drawBreakdownChart(chartArea, from, to, pageCombo.getSelectedText());
	}

	/**
	 * The only view without a combo: it always charts the full category.
	 */
	private void showDailyChart() {
		var controls = Widgets.createRow(controlBar, 5);
		var chartArea = Widgets.createGrid(chartContainer, 1);
		var from = new DatePicker(controls, STRINGS[10], LocalDate.now().minusDays(30));
		var to = new DatePicker(controls, STRINGS[23], LocalDate.now());

		var button = Widgets.createButton(controls);
		button.addListener(SWT.Selection, (Listener & Serializable) event -> {
			Widgets.clear(chartArea);
			drawTotalsChart(chartArea, from, to);
			chartArea.layout();
		});

		drawTotalsChart(chartArea, from, to);
	}

	private void showTrendChart() {
		var controls = Widgets.createRow(controlBar, 7);
		var dateCombo = new ComboField(controls, STRINGS[21], dailyList, STRINGS[39]);
		// Uses a 90-day default window, unlike the 30 days of the other views.
		var from = new DatePicker(controls, STRINGS[10], LocalDate.now().minusDays(90));
		var to = new DatePicker(controls, STRINGS[23], LocalDate.now());
		var chartArea = Widgets.createGrid(chartContainer, 1);

		drawLineChart(chartArea, dateCombo.getSelectedText(), from, to);
		var button = Widgets.createButton(controls);
		button.addListener(SWT.Selection, (Listener & Serializable) event -> {
			Widgets.clear(chartArea);
			drawLineChart(chartArea, dateCombo.getSelectedText(), from, to);
			chartArea.layout();
		});
	}

	// --- Individual chart builders ---

	private void drawTotalsChart(Composite parent, DatePicker from, DatePicker to) {
		var saved = TrendChartPanel.getFilter();
		var chart = new ApexColumn(parent);
		// The window is widened to one hour before the start picker and 25 hours after the end
		// picker, e.g. a start of 00:00 on a given day becomes 23:00 the day before.
		var start = from.getStartDateTime().minusHours(1);
		var end = to.getEndDateTime().plusHours(25);
		var data = Startup.sessionStore.findByCategoryBetween(site.getInt(STRINGS[18]), 8,
				MyShop.toEpochMillis(start), MyShop.toEpochMillis(end));
		var points = new LinkedHashMap<Long, Double>();

		for (var row : data) {
			try {
				// Each timestamp is truncated to midnight, so rows at 09:10 and 17:40 on the same
				// day, valued 3 and 4, add up to one point of 7.
				var day = MyShop.toEpochMillis(row.getDateTime(STRINGS[16]).withHour(0).withMinute(0).withSecond(0).withNano(0));
				points.put(day, points.containsKey(day)
						? points.get(day) + row.getDouble(STRINGS[12])
						: row.getDouble(STRINGS[12]));
			} catch (DateTimeParseException ignored) {
			}
			// Whenever TrendChartPanel's filter is non-null, the loop stops after the first row.
			if (saved != null) {
				break;
			}
		}

		// LinkedHashMap keeps days in the order the store returned their first row, which is the
		// order the series receives.
		chart.getJson().addTimeSeries(STRINGS[29], points);
		chart.show();
	}

	private void drawBreakdownChart(Composite parent, DatePicker from, DatePicker to, String option) {
		var saved = TrendChartPanel.getFilter();
		var chart = new ApexColumn(parent);
		var start = from.getStartDateTime().minusHours(1);
		var end = to.getEndDateTime().plusHours(25);
		// Compared case-insensitively with the extra combo item: a match queries the whole
		// category, anything else only rows with that name.
		TResult data = option.equalsIgnoreCase(STRINGS[39])
				? Startup.sessionStore.findByCategoryBetween(site.getInt(STRINGS[18]), 7, MyShop.toEpochMillis(start),
						MyShop.toEpochMillis(end))
				: Startup.sessionStore.findByCategoryAndNameBetween(site.getInt(STRINGS[18]), 7, option,
						MyShop.toEpochMillis(start), MyShop.toEpochMillis(end));

		var points = new LinkedHashMap<Long, Double>();
		for (var row : data) {
			try {
				var day = MyShop.toEpochMillis(row.getDateTime(STRINGS[16]).withHour(0).withMinute(0).withSecond(0).withNano(0));
				points.put(day, points.containsKey(day)
						? points.get(day) + row.getDouble(STRINGS[47])
						: row.getDouble(STRINGS[12]));
			} catch (DateTimeParseException ignored) {
			}
			if (saved != null) {
				break;
			}
		}

		// The chosen option becomes the chart title.
		chart.getJson().setTitle(option, STRINGS[46]);
		chart.getJson().addTimeSeries(STRINGS[19], points);
		chart.show();
	}

	private void drawCountChart(Composite parent, DatePicker from, DatePicker to, String option) {
		var saved = TrendChartPanel.getFilter();
		var chart = new ApexColumn(parent);
		var start = from.getStartDateTime().minusHours(1);
		var end = to.getEndDateTime().plusHours(25);
		// Same choice as in drawBreakdownChart, but over category 6, the one sessionList came
		// from.
		TResult data = option.equalsIgnoreCase(STRINGS[39])
				? Startup.sessionStore.findByCategoryBetween(site.getInt(STRINGS[18]), 6, MyShop.toEpochMillis(start),
						MyShop.toEpochMillis(end))
				: Startup.sessionStore.findByCategoryAndNameBetween(site.getInt(STRINGS[18]), 6, option,
						MyShop.toEpochMillis(start), MyShop.toEpochMillis(end));

		var points = new LinkedHashMap<Long, Double>();
		for (var row : data) {
			try {
				var day = MyShop.toEpochMillis(row.getDateTime(STRINGS[16]).withHour(0).withMinute(0).withSecond(0).withNano(0));
				points.put(day, points.containsKey(day)
						? points.get(day) + row.getDouble(STRINGS[12])
						: row.getDouble(STRINGS[12]));
			} catch (DateTimeParseException ignored) {
			}
			if (saved != null) {
				break;
			}
		}

		chart.getJson().setTitle(option, STRINGS[46]);
		chart.getJson().addTimeSeries(STRINGS[22], points);
		chart.show();
	}

	private void drawLineChart(Composite parent, String option, DatePicker from, DatePicker to) {
		var chart = new ApexLine(parent, STRINGS[26]);
		var saved = TrendChartPanel.getFilter();
		var start = from.getStartDateTime().minusHours(1);
		var end = to.getEndDateTime().plusHours(25);
		// A match with the extra combo item queries every name; otherwise only the named series is
		// fetched.
		TResult data = option.equalsIgnoreCase(STRINGS[39])
				? Startup.sessionStore.findAllBetween(site.getInt(STRINGS[32]), MyShop.toEpochMillis(start),
						MyShop.toEpochMillis(end))
				: Startup.sessionStore.findByNameBetween(site.getInt(STRINGS[18]), option, MyShop.toEpochMillis(start),
						MyShop.toEpochMillis(end));

		var points = new LinkedHashMap<Long, Double>();
		for (var row : data) {
			try {
				// No day bucketing here: each row's own timestamp is a key, so a repeated
				// timestamp overwrites the earlier value. Values are rounded to two decimals and
				// then scaled by 1024², e.g. 1.5 becomes 1572864.0.
				points.put(row.getDateMillis(STRINGS[43]), row.getRounded(STRINGS[6], 2) * 1024.0 * 1024.0);
			} catch (DateTimeParseException ignored) {
			}
			if (saved != null) {
				break;
			}
		}

		chart.getJson().addTimeSeries(option, points);
		// The title is a fixed prefix followed by the chosen option.
		chart.getJson().setTitle(STRINGS[45] + option, STRINGS[8]);
		chart.show();
	}
}
