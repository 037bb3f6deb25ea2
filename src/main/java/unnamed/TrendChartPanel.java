/*
 * Draws one line per counter name from the store rows of storeId between two chosen dates, by
 * default the last 30 days up to today. createPanel builds the date row and the chart area and
 * draws once; the Show button clears the area, draws again with the current dates and re-lays out
 * the area so the new chart gets its size.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Startup;

import chart.apex.ApexLine;

import shop.DatePicker;
import shop.Widgets;
import shop.func.MyShop;

import tobject.TObject;

/** Trend of a server's counters in the console's store: one line per counter over a chosen period. */
class TrendChartPanel {
    // the filter that the chart pages share; null while none is set
    private static String filter;

    private final int storeId;

    TrendChartPanel(int storeId) {
        this.storeId = storeId;
    }

    static String getFilter() {
        return filter;
    }

    static void setFilter(String value) {
        filter = value;
    }

    Composite createPanel(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 1);
        Composite controls = Widgets.createRow(panel, 3);
        DatePicker from = new DatePicker(controls, "From", LocalDate.now().minusDays(30));
        DatePicker to = new DatePicker(controls, "To", LocalDate.now());
        Composite area = Widgets.createGrid(panel, 1);
        Widgets.createButton(controls, "Show").addListener(SWT.Selection, (Listener & Serializable) e -> {
            Widgets.clear(area);
            draw(area, from, to);
            area.layout(true, true);
        });
        draw(area, from, to);
        return panel;
    }

    private void draw(Composite area, DatePicker from, DatePicker to) {
        ApexLine chart = new ApexLine(area, "Counters");
        Map<String, LinkedHashMap<Long, Double>> series = new LinkedHashMap<>();
        // The range runs from the start of the from day to the end of the to day, so both days are
        // included.
        for (TObject row : Startup.sessionStore.query(storeId, MyShop.formatDateTime(from.getStartOfDay()),
                MyShop.formatDateTime(to.getEndOfDay()))) {
            try {
                // Rows are grouped by name in the order names first appear: rows (a,t1,1),
                // (b,t1,2), (a,t2,3) give a={t1:1, t2:3} and b={t1:2}, and a later row with the
                // same name and time replaces the earlier value.
                series.computeIfAbsent(row.get("name"), name -> new LinkedHashMap<>())
                        .put(MyShop.parseTime(row.get("ts")), row.getDouble("amount"));
            } catch (DateTimeParseException ignored) {
                // a row without a readable time is left out
            }
        }
        // With no rows no series is added, but the chart is still shown with its title.
        series.forEach((name, points) -> chart.getJson().addTimeSeries(name, points));
        chart.getJson().setTitle("Counters", from.getLocalDate() + " - " + to.getLocalDate());
        chart.show();
    }
}
