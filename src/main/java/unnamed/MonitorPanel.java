package unnamed;

import chart.apex.ApexLine;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Random;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.AppException;
import app.auth.SessionState;
import shop.BasePage;
import shop.CheckField;
import shop.ChoiceList;
import shop.ColorName;
import shop.ConfigFlag;
import shop.CounterBox;
import shop.DateFormats;
import shop.Holder;
import shop.Widgets;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class MonitorPanel extends Holder {
	CounterBox connection;
	private Button startButton;
	private Button stopButton;
	CheckField dataSource;
	Composite chartHost;
	CounterBox contextA;
	CounterBox contextB;
	CounterBox contextD;
	CounterBox contextC;

	boolean running = true;
	private final Integer refreshIntervalMs = 25000;

	TResult filteredResults = TResult.EMPTY;

	TResult initialResult;
	CheckField reportSource;
	private final LinkedHashMap<String, SeriesStats> entriesByKey = new LinkedHashMap<>();
	Double totalA;
	Double totalB;
	TResult lastResult = TResult.EMPTY;
	int skipCount = 0;
	BasePage summaryView;
	BasePage detailView;

	final SessionState settings = SessionState.getInstance();
	String statusText;
	Button openButton;
	final Color blueColor = Widgets.color(41, 128, 185); // Blau-Ton
	final Color redColor = Widgets.color(231, 76, 60);
	final Color orangeColor = Widgets.color(254, 159, 79);
	final Color greenColor = Widgets.color(0, 100, 0);
	private final int limit = 10;
	int matchCount = 0;

	private static final String[] STRINGS;

	// Decodes the string table used by this class
	static {
		String[] table = new String[118];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000e';
		int key = 76;
		int position = -1;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 45;
					break;
				case 1:
					mask = 15;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 112;
					break;
				case 4:
					mask = 112;
					break;
				case 5:
					mask = 21;
					break;
				default:
					mask = 75;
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
			if (secondPart) {
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0010';
			key = 71;
			position = -1;
		}
		STRINGS = table;
	}

	public MonitorPanel(Integer id) throws AppException {
		super(new Context(app.Startup.sessionStore.load(id)));
		target.prepare();
		target.readStatus();
		initialResult = target.loadResult(false);
		loadStatus();

		loadResults(true);

	}

	/**
	 * Load the current status text in lower case.
	 * 
	 * @throws AppException
	 */
	final void loadStatus() throws AppException {
		this.statusText = this.target.readStatus().get(STRINGS[2]).toLowerCase();
	}

	final boolean isReady() {
		return ((statusText.equalsIgnoreCase(STRINGS[57])) || (statusText.contains(STRINGS[5]))) ? true : false;
	}

	final boolean isPaused() {
		return ((statusText.equalsIgnoreCase(STRINGS[108])) || statusText.contains(STRINGS[52])) ? true : false;
	}

	/**
	 * Start a timer that periodically refreshes the status and the results.
	 */
	private void startRefreshTimer() {
		RefreshTimer job = new RefreshTimer(this, DateFormats.format(STRINGS[76], target), refreshIntervalMs, 1000);
		job.start();
	}

	final void updateButtons() {
		startButton.setText((((isReady()) ? STRINGS[45] : STRINGS[94]) + STRINGS[37]));
		startButton.setBackground(((isReady()) ? ColorName.BLUE2.color() : ColorName.RED.color()));
		stopButton.setText((((isPaused()) ? STRINGS[45] : STRINGS[94]) + STRINGS[115]));
		stopButton.setBackground(((isPaused()) ? ColorName.BLUE2.color() : ColorName.RED.color()));
	}

	/**
	 * Wait briefly, reload the status and update the button texts.
	 */
	private void reloadStatus() throws AppException {
		MyShop.pause(Integer.valueOf(2));
		loadStatus();
		updateButtons();
	}

	private void buildControls(Composite comp) {
		GridData subLayout = new GridData(GridData.FILL_VERTICAL);
		subLayout.widthHint = 200;
		Composite c = new Composite(comp, SWT.NONE);
		c.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		c.setLayout(Widgets.gridLayout(1, 2, 2, 0, 6, true));

		startButton = Widgets.button(c, "");
		startButton.setLayoutData(subLayout);
		startButton.addListener(SWT.Selection, (Listener & Serializable) event -> {
			String[] table = StringTable.current();
			// Get current status from button
			boolean start = startButton.getText().contains(STRINGS[94]);
			String s = (start) ? STRINGS[94] : STRINGS[45];

			if (!Widgets.confirm(s + STRINGS[17], s + STRINGS[116])) {
				return;
			}
			// Toggle
			try {
				if (start) {
					target.switchOn(STRINGS[31]);
				} else {
					target.switchOff(STRINGS[63]);
				}
				target.refresh(Mode.STATUS);


				reloadStatus();

			} catch (AppException ex) {

			}

		});
		stopButton = Widgets.button(c, "");
		stopButton.setLayoutData(subLayout);

		stopButton.addListener(SWT.Selection, (Listener & Serializable) event -> {
			String[] table = StringTable.current();
			// Get current status from button
			boolean stop = stopButton.getText().contains(STRINGS[70]);
			String s = (stop) ? STRINGS[94] : STRINGS[112];

			if (!Widgets.confirm(s + STRINGS[26], s + STRINGS[27])) {
				return;
			}
			// Toggle
			try {
				if (stop) {
					target.switchOn(STRINGS[77]);
				} else {
					target.switchOff(STRINGS[107]);
				}
				target.refresh(Mode.STATUS);
				reloadStatus();
			} catch (AppException ex) {

			}
		});

		// Update Button texts
		updateButtons();

		this.openButton = Widgets.button(c, STRINGS[48]);
		this.openButton.setLayoutData(subLayout);
		this.openButton.setEnabled(!lastResult.isEmpty2());
		this.openButton.addListener(SWT.Selection, (Listener & Serializable) event -> {
			new SettingsDialog(target).open();
		});
	}

	private void buildChartArea(Composite parent) {
		Composite outer = new Composite(parent, SWT.BORDER);
		outer.setLayoutData(new GridData(GridData.FILL_BOTH));

		outer.setLayout(Widgets.gridLayout(1, 0, 0, 0, 0, true));

		this.chartHost = Widgets.innerComposite(outer, 1);
		Widgets.setMinHeight(this.chartHost, 130);
		// Build chart
		buildChart(this.chartHost);

	}

	private void buildTablePanel(Composite parent) {
		Composite group = Widgets.titledComposite(parent, STRINGS[35], 1);
		Composite top = Widgets.gridComposite(group, 2);
		buildControls(top);

		buildChartArea(top);

		String[] sumCols1 = { STRINGS[24], STRINGS[41], STRINGS[40], STRINGS[96], STRINGS[101], STRINGS[66], STRINGS[20], STRINGS[49],
				STRINGS[85], STRINGS[68], STRINGS[87], STRINGS[99], STRINGS[82], STRINGS[29] };
		String[] sumCols2 = { STRINGS[24], STRINGS[106], STRINGS[21], STRINGS[30], STRINGS[11], STRINGS[56], STRINGS[111], STRINGS[65],
				STRINGS[14], STRINGS[104], STRINGS[89], STRINGS[88], STRINGS[38], STRINGS[117], STRINGS[110], STRINGS[72], STRINGS[71],
				STRINGS[97], STRINGS[74] };
		ChoiceList myCL = ChoiceList.getOrCreate(STRINGS[93], sumCols2, sumCols1)
				.setFlags(EnumSet.of(ConfigFlag.T_CFG, ConfigFlag.NO_DETAILS, ConfigFlag.MD5, ConfigFlag.T_MARKUP_ENABLED));
		myCL.setLabel(STRINGS[91]);
		this.summaryView = new CacheSizePage(this, group, myCL);

	}

	/**
	 * Load the report results, filter them and update the per-key statistics and totals.
	 * 
	 * @throws AppException
	 */
	void loadResults(boolean doLogon) throws AppException {

		String[] table = StringTable.current();
		this.filteredResults = target.loadReport(doLogon);

		// Remove rows that have the filter value but an empty check column
		filteredResults.removeWhere(r -> {
			if (r.valueEqualsAny(STRINGS[109], new String[] { STRINGS[60] }))
				if (r.isEmptyValue(STRINGS[95])) {
					return true;
				}
			return false;
		});

		// Remove all map entries whose key no longer appears in the results
		entriesByKey.entrySet().removeIf(key -> !filteredResults.containsRow(STRINGS[91], key.getKey()));

		// Calculate sum of the relevant values

		totalA = 0.0d;
		totalB = 0.0d;

		this.skipCount = 0;
		this.matchCount = 0;
		Integer runId = new Random().nextInt(999999999);

		for (TObject row : this.filteredResults) {

			// Leave out rows of the first type, count the others
			if (row.valueEqualsAny(STRINGS[96], new String[] { STRINGS[13] })) {
				continue;
			}
			if (row.valueEqualsAny(STRINGS[96], new String[] { STRINGS[102] })) {
				matchCount++;
			} else {
				this.skipCount++;
			}
			// Get unique entry key;
			String key = row.get(STRINGS[61]);

			// Create new entry if none exists in current map, update existing entry otherwise
			SeriesStats s = null;
			if (entriesByKey.containsKey(key)) {

				s = entriesByKey.get(key);
				// Overwrite old values in the entry with the new ones from the current record row
				s.update(row);
				s.runId = runId;

			} else {
				// New entry. Add to HashMap
				s = new SeriesStats(row, runId);
				entriesByKey.put(key, s);
			} // Finished adding new entry

			// Automatically write metric values into row. This allows easy display.
			Double result = s.primaryValue();
			row.put(STRINGS[32], result.toString());
			totalA = totalA + result;
			result = s.secondaryValue();
			row.put(STRINGS[75], result.toString());
			totalB = totalB + result;

		} // Finish iterating over resultset

		// Remove all entries from the map that were not seen in this run
		entriesByKey.entrySet().removeIf(key -> !key.getValue().runId.equals(runId));

	}

	private void buildDetailPanel(Composite parent) {
		Composite group = Widgets.titledComposite(parent, STRINGS[79], 1);
		String[] sumCols1 = { STRINGS[16], STRINGS[8], STRINGS[100], STRINGS[10], STRINGS[15], STRINGS[113], STRINGS[53], STRINGS[7] };
		String[] sumCols2 = { STRINGS[24], STRINGS[3], STRINGS[4], STRINGS[78], STRINGS[55], STRINGS[46], STRINGS[19], STRINGS[47],
				STRINGS[1] };
		ChoiceList myCL = ChoiceList.getOrCreate(STRINGS[105], sumCols2, sumCols1)
				.setFlags(EnumSet.of(ConfigFlag.NO_DETAILS, ConfigFlag.MD5, ConfigFlag.T_MARKUP_ENABLED));
		myCL.setLabel(STRINGS[86]);
		this.detailView = new ItemCountPage(this, group, myCL, group);
	}

	/**
	 * Split the parent into the table panel and the detail panel.
	 * 
	 * @param parent The parent widget.
	 */
	private void buildSplitLayout(Composite parent) {
		SashForm mainSplit = new SashForm(parent, SWT.VERTICAL);
		mainSplit.setLayoutData(new GridData(GridData.FILL_BOTH));

		buildTablePanel(mainSplit);

		buildDetailPanel(mainSplit);

		mainSplit.setWeights(new int[] { 65, 35 });

	}

	/**
	 * Build the line chart for the last two hours.
	 * 
	 * @param parent The parent widget.
	 */
	final void buildChart(final Composite parent) {

		ApexLine myLine = new ApexLine(parent, STRINGS[83]);
		final LinkedHashMap<String, LinkedHashMap> myElements = new LinkedHashMap<>();
		myElements.put(STRINGS[25], new LinkedHashMap<>());
		myElements.put(STRINGS[18], new LinkedHashMap<>());
		myElements.put(STRINGS[0], new LinkedHashMap<>());
		myElements.put(STRINGS[6], new LinkedHashMap<>());
		// Define time interval
		LocalDateTime from = LocalDateTime.now().withNano(0).minusMinutes(120);
		LocalDateTime to = LocalDateTime.now().withNano(0);
		String[] table = StringTable.current();
		final TResult results = app.Startup.sessionStore.findFigures(target.getKey(), MyShop.format(from), MyShop.format(to));

		String firstSeries = STRINGS[58];
		String secondSeries = STRINGS[12];
		String thirdSeries = STRINGS[28];
		String fourthSeries = STRINGS[54];

		for (final TObject row : results) {

			try {
				final long javaTime = row.getDateMillis(STRINGS[9]);
				if (row.getInt(STRINGS[92]) == 1) {
					myElements.get(firstSeries).put(javaTime, row.getRounded(STRINGS[62], 1));
					myElements.get(secondSeries).put(javaTime, row.getRounded(STRINGS[39], 1));
				} else {
					myElements.get(thirdSeries).put(javaTime, row.getRounded(STRINGS[67], 1));
					myElements.get(fourthSeries).put(javaTime, row.getRounded(STRINGS[33], 1));
				}
			} catch (final DateTimeParseException ex) {
				// A date value could not be parsed, ignore the row
			}
		}

		myLine.getJson().addTimeSeries(STRINGS[98], myElements.get(firstSeries));
		myLine.getJson().addTimeSeries(STRINGS[50], myElements.get(secondSeries));
		myLine.getJson().addTimeSeries(STRINGS[22], myElements.get(thirdSeries));
		myLine.getJson().addTimeSeries(STRINGS[114], myElements.get(fourthSeries));

		myLine.getJson().setLegend(true, STRINGS[36]);
		myLine.getJson().setTitleY(STRINGS[80]);
		myLine.getJson().setTitleYFontSize(STRINGS[84]);
		myLine.getJson().setFormatLabelX(STRINGS[69]);

		// Display the chart
		myLine.show();
	}

	/**
	 * Sets up and configures a custom widget that serves as the content area.
	 * 
	 * @param parent The parent widget.
	 * @return The created widget.
	 */
	@Override
	public Composite createContent(Composite parent) {
		Composite guicontent = new SessionComposite(this, parent, SWT.NONE);
		guicontent.setLayout(Widgets.columnLayout(1, 2, 2));
		guicontent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
		// Create content panel
		buildSplitLayout(guicontent);
		// Start refresh timer
		startRefreshTimer();
		return guicontent;
	}

}
