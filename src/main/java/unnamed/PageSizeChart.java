/*
 * Draws a line chart for one kind of a server's stock entries. It reads the store's rows of that
 * kind from the start of the first chosen day, keeps those up to the end of the last day that
 * belong to the chosen name, and sums used and total size per timestamp.
 */
package unnamed;

import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;

import org.eclipse.swt.widgets.Composite;

import app.Startup;

import chart.apex.ApexLine;

import shop.DatePicker;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

/** History of one kind of a server's stock entries in the console's store: used and total size per reading. */
class PageSizeChart {
    final ApexLine chart;

    PageSizeChart(ReportTabs2 tabs, Composite parent, int type, TResult items, DatePicker from, DatePicker to, String name) {
        // With no items, the store id comes from the tabs' configuration instead of the first
        // item.
        int storeId = items.isEmpty() ? tabs.config.getInt(Session2.ID) : items.first().getInt("store_id");
        // A name that is not among the items' names charts every entry of the type.
        boolean all = !items.getColumnValues("name").contains(name);
        long end = MyShop.toEpochMillis(to.getEndOfDay());
        LinkedHashMap<Long, Double> used = new LinkedHashMap<>();
        LinkedHashMap<Long, Double> size = new LinkedHashMap<>();
        for (TObject row : Startup.sessionStore.list(storeId, type, MyShop.toEpochMillis(from.getStartOfDay()))) {
            try {
                long time = MyShop.parseTime(row.get("ts"));
                if (time <= end && (all || row.get("name").equals(name))) {
                    // Rows with the same time are added together, e.g. two entries at one time
                    // with status 40 and 25 give a used point of 65.
                    used.merge(time, row.getDouble("status"), Double::sum);
                    size.merge(time, row.getDouble("value1"), Double::sum);
                }
            } catch (DateTimeParseException ignored) {
                // a row without a readable time is left out
            }
        }
        chart = new ApexLine(parent, all ? "All entries" : name);
        chart.getJson().addTimeSeries("Used", used);
        chart.getJson().addTimeSeries("Size", size);
        chart.getJson().setTitle(all ? "All entries" : name, from.getLocalDate() + " - " + to.getLocalDate());
        chart.show();
    }
}
