/*
 * Builds a stacked column chart in an SWT composite from session-store entries between two picked
 * dates, one time series per call to addSeries. The constructor clears the area and picks a
 * palette and two series depending on whether searchLy is empty. It then sets the title and colors
 * and shows the chart. addSeries queries entries for the parent's site, sums each entry's amount
 * into its calendar day, adds the series and grows total, which the title reads only after both
 * series exist.
 */
package unnamed;

import chart.apex.ApexColumn;
import chart.apex.ChartJson;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import shop.DatePicker;
import shop.func.FormatUtil;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

class ColumnChartPanel {
	/**
	 * Across both series, each series adds the average of its per-day values; the title shows this
	 * only when searchLy is non-empty.
	 */
	Double total = 0.0;
	final ApexColumn chart;
	final ArrayList<String> colors;
	/**
	 * Supplies the site whose integer column filters the entry query in addSeries.
	 */
	final StatsChartPanel parent;
	private static final String[] S;
	// The string table is packed into length-prefixed chunks, each XOR-decoded with a per-part key.
	static {
		String[] s = new String[12];
		int count = 0;
		String packed = "";
		int chunkLength = 6;
		int key = 6;
		boolean lastPart = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] t = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 62;break;
					case 1: mask = 5;break;
					case 2: mask = 7;break;
					case 3: mask = 85;break;
					case 4: mask = 111;break;
					case 5: mask = 38;break;
					default: mask = 54;break;
				}
				t[index] = (char) (t[index] ^ (key ^ mask));
				index++;
			} while (index < t.length);
			s[count++] = new String(t).intern();
			if ((pos += chunkLength) < packed.length()) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			chunkLength = 6;
			key = 124;
			pos = -1;
			lastPart = true;
		}
		S = s;
	}


	ColumnChartPanel(StatsChartPanel parent, Composite area, String searchLy, DatePicker start, DatePicker end) {
		super();
		this.parent = parent;
		colors = new ArrayList<>();
		// Removes any earlier chart so only this one occupies the area.
		shop.Widgets.clearChildren(area);
		this.chart = new ApexColumn(area);
		
		// Runs from the start of the first day to the end of the last, so both picked days are
		// included.
		LocalDateTime startTime = start.getStartOfDay();
		LocalDateTime endTime = end.getEndOfDay();
		
		// In both branches the first series is filtered and the second uses an empty filter; only
		// the palette, labels and first filter differ.
		if (searchLy.equalsIgnoreCase("")) {
			colors.addAll(ChartJson.PALLETE1);
			addSeries(S[6], S[7], startTime, endTime);
			addSeries(S[8], "", startTime, endTime);
		}
		else {
			colors.addAll(ChartJson.PALLETE6);
			addSeries(S[3], searchLy, startTime, endTime);
			addSeries(S[1], "", startTime, endTime);	
		}
		
		
		chart.getJson().setStacked(true);
		// Built after both addSeries calls so that total already covers both series.
		chart.getJson().setTitle(
			searchLy.equals("") 
			? S[11]
			: S[9] + FormatUtil.format(
				this.total.toString()
				, FormatUtil.NUMBER_FORMAT
				) + S[0]
			, S[10]
		);
		chart.getJson().setColor(colors);
		chart.show();
	}
	
	private void addSeries(
		String name
		, String searchLy
		, LocalDateTime startTime
		, LocalDateTime endTime
	) {
		TResult dataResults = app.Startup.sessionStore.findEntries(
			parent.site.getInt(S[4])
			, searchLy
			, MyShop.toEpochMillis(startTime)
			, MyShop.toEpochMillis(endTime)
		);
		
		// Starts from the chart's day buckets between the two times; entries are added onto these
		// existing values.
		LinkedHashMap<Long, Double> perDay = chart.getMapDates(startTime, endTime);
				
		Iterator iterator = dataResults.iterator();
		while (iterator.hasNext()) {
			TObject obj = (TObject) iterator.next();
			// If an entry's date or amount cannot be read, or its day has no bucket, it is skipped
			// without stopping the loop.
			try {
				// Truncates to midnight to match the bucket keys, so an entry at 14:35 lands in
				// that day's 00:00 bucket.
				long time = MyShop.toEpochMillis(
					obj.getDateTime(S[2])
						.withHour(0)
						.withMinute(0)
						.withSecond(0)
						.withNano(0)
				);

				perDay.put(time, perDay.get(time)+obj.getDouble(S[5]));
			}
			catch (Exception e) {
			}
		}
		
		chart.getJson().addTimeSeries(name, perDay);
		
		
		// For three days holding 10, 0 and 20 this adds 10 to total; an empty map adds nothing and
		// never divides.
		for (Map.Entry<Long, Double> entry : perDay.entrySet()) {
			total += 
				entry.getValue() / (double) perDay.size();
			
		}
	}
}
