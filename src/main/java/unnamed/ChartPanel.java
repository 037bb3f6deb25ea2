/*
 * Builds a shop statistics panel with two line charts stacked under a centered four-column grid.
 * createContent lays out the areas and calls buildCountChart, then buildAmountChart. Each queries
 * Startup.sessionStore.findStats for this panel's shopId with a stat kind and a time window, turns
 * the rows into a time-keyed map and hands it to the chart JSON before showing the chart. The
 * count chart plots kind 1 over the last 90 days, and the amount chart plots kinds 2 and 3 as two
 * series starting at midnight four days ago. Both take their row keys, series names and titles
 * from the labels table, which is built once when the class loads.
 */
package unnamed;

import chart.apex.ApexLine;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import app.Startup;

import shop.Widgets;
import shop.func.MyShop;

import tobject.TObject;

public class ChartPanel {

    /**
     * Shop that every findStats call in this class queries; it is fixed at construction.
     */
    private final Integer shopId;

    /**
     * Filled once when the class loads; indexes 0 to 12 are used below as chart names, row field
     * keys, series names and titles.
     */
    private static final String[] labels = decodeLabels();

    // Two encoded sources of length-prefixed parts; each char is XOR-ed with the source key and a position mask.
    private static String[] decodeLabels() {
        String[] ss = new String[13];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int partLength = 8;
        int key = 10;
        boolean lastSource = false;
        int index = -1;

        while (true) {
            index++;
            // Takes the part that starts just after its length char; the first part of each source
            // gets its length from the variables instead.
            char[] cs = source.substring(index, index + partLength).toCharArray();
            int i = 0;
            do {
                int xor = switch (i % 7) {
                    case 0 -> 79;
                    case 1 -> 27;
                    case 2 -> 104;
                    case 3 -> 51;
                    case 4 -> 7;
                    case 5 -> 28;
                    default -> 36;
                };
                cs[i] = (char) (cs[i] ^ (key ^ xor));
                i++;
            } while (i < cs.length);
            // count keeps growing across both sources, so the array must hold the parts of both
            // together.
            ss[count++] = new String(cs).intern();

            index += partLength;
            if (index < sourceLength) {
                partLength = source.charAt(index);
            } else if (lastSource) {
                return ss;
            } else {
                // When the first source runs out, decoding restarts on the second source with its
                // own first-part length and key; when a source runs out again, the array is
                // returned.
                source = "";
                sourceLength = source.length();
                partLength = 7;
                key = 6;
                lastSource = true;
                index = -1;
            }
        }
    }

    public ChartPanel(Integer shopId) {
        this.shopId = shopId;
    }

    public Composite createContent(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 1);

        Widgets.createGrid(panel, 4).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

        Composite countArea = Widgets.createPanel(Widgets.createPanel(panel, 1), 1);
        buildCountChart(countArea);

        Composite amountArea = Widgets.createPanel(Widgets.createPanel(panel, 1), 1);
        buildAmountChart(amountArea);

        return panel;
    }

    private void buildCountChart(Composite parent) {
        ApexLine chart = new ApexLine(parent, labels[0]);
        String filter = TrendChartPanel.getFilter();
        // The window runs from 90 days ago to 25 hours ahead, so rows stamped up to a day past now
        // are still included.
        LocalDateTime from = LocalDateTime.now().minusDays(90);
        LocalDateTime to = LocalDateTime.now().plusHours(25);
        // Insertion order is kept, so points follow the order findStats returns; a repeated
        // timestamp overwrites the earlier value but keeps its first position.
        LinkedHashMap values = new LinkedHashMap<>();

        for (TObject result : Startup.sessionStore.findStats(shopId, 1, MyShop.formatDateTime(from), MyShop.formatDateTime(to))) {
            try {
                // Only rows whose value is below 100 are plotted; a row whose date cannot be
                // parsed is skipped by the catch.
                if (result.getDouble(labels[12]) < 100) {
                    values.put(result.getDateMillis(labels[1]), result.getDouble(labels[12]));
                }
            }catch (DateTimeParseException ignored) {}
            // When TrendChartPanel.getFilter returns non-null, the loop stops after the first row,
            // which leaves at most one point.
            if (filter != null) {
                break;
            }
        }
        chart.getJson().addTimeSeries(labels[8], values);
        chart.getJson().setTitle(labels[10], labels[9]);
        chart.show();
    }

    private void buildAmountChart(Composite parent) {
        String filter = TrendChartPanel.getFilter();
        ApexLine chart = new ApexLine(parent, labels[2]);
        // The start is truncated to midnight, so the window covers four full days before today,
        // all of today, and up to 25 hours past now.
        LocalDateTime from = LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0).minusDays(4);
        LocalDateTime to = LocalDateTime.now().plusHours(25);
        LinkedHashMap items = new LinkedHashMap<>();
        for (TObject result : Startup.sessionStore.findStats(shopId, 2, MyShop.formatDateTime(from), MyShop.formatDateTime(to))) {
            try {
                // Each amount is rounded to 2 decimals through getRounded; kind 2 rows take their
                // date from a different field than kind 3 rows.
                items.put(result.getDateMillis(labels[3]), result.getRounded(labels[11], 2));
            }catch (DateTimeParseException ignored) {}
            if (filter != null) {
                break;
            }
        }

        chart.getJson().addTimeSeries(labels[6], items);
        // The same map is cleared and refilled with kind 3 rows for the second series.
        items.clear();
        for (TObject result : Startup.sessionStore.findStats(shopId, 3, MyShop.formatDateTime(from), MyShop.formatDateTime(to))) {
            try {
                items.put(result.getDateMillis(labels[1]), result.getRounded(labels[12], 2));
            }catch (DateTimeParseException ignored) {}
            if (filter != null) {
                break;
            }
        }
        chart.getJson().addTimeSeries(labels[4], items);
        chart.getJson().setTitle(labels[5], labels[7]);
        chart.show();
    }
}
