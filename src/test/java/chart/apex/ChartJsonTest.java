/*
 * Builds line, bar, donut and range-bar charts with ChartJson and parses its toString output as
 * JSON to check the ApexCharts options it writes.
 */
package chart.apex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

// The ApexCharts options that the chart classes hand to the browser.
class ChartJsonTest {

    private static JsonObject options(ChartJson chart) {
        return JsonParser.parseString(chart.toString()).getAsJsonObject();
    }

    /**
     * Local times become epoch millis in the system zone; the time-series assertions hold only if
     * the chart converts them the same way.
     */
    private static long millis(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    void timeSeriesTakesMillisDatesAndTextsAndSkipsWhatIsNoTime() {
        ChartJson chart = new ChartJson("line", "Throughput");
        Map<Object, Object> points = new LinkedHashMap<>();
        // A Long is taken as epoch millis unchanged, a text is parsed as a local date-time and a
        // LocalDate counts as its midnight, while a value text may use a decimal comma, so "1,5"
        // becomes 1.5.
        points.put(1000L, 1);
        points.put("2024-01-02 10:30", "1,5");
        points.put(LocalDate.of(2024, 1, 3), 2.5);
        // A key that is no time is dropped, so four points give three data pairs.
        points.put("yesterday", 9);
        chart.addTimeSeries("MB/s", points);

        JsonObject json = options(chart);
        assertEquals("line", json.getAsJsonObject("chart").get("type").getAsString());
        assertEquals("Throughput", json.getAsJsonObject("title").get("text").getAsString());
        JsonArray data = json.getAsJsonArray("series").get(0).getAsJsonObject().getAsJsonArray("data");
        assertEquals(3, data.size());
        assertEquals(1000L, data.get(0).getAsJsonArray().get(0).getAsLong());
        assertEquals(millis(LocalDateTime.of(2024, 1, 2, 10, 30)), data.get(1).getAsJsonArray().get(0).getAsLong());
        assertEquals(1.5, data.get(1).getAsJsonArray().get(1).getAsDouble());
        assertEquals(millis(LocalDate.of(2024, 1, 3).atStartOfDay()), data.get(2).getAsJsonArray().get(0).getAsLong());
    }

    @Test
    void barSeriesNamesItsCategories() {
        ChartJson chart = new ChartJson("bar", null);
        Map<String, Double> values = new LinkedHashMap<>();
        values.put("NODE1", 10.0);
        values.put("NODE2", 20.0);
        chart.addSeries("GB", values);

        JsonObject json = options(chart);
        // Categories and data follow the map's insertion order, which the LinkedHashMap keeps.
        assertEquals("[\"NODE1\",\"NODE2\"]", json.getAsJsonObject("xaxis").getAsJsonArray("categories").toString());
        assertEquals("[10.0,20.0]", json.getAsJsonArray("series").get(0).getAsJsonObject().getAsJsonArray("data").toString());
    }

    @Test
    void donutSlicesKeepTheirLabelsAndColours() {
        ChartJson chart = new ChartJson("donut", "Events");
        chart.addItem("Completed", 12, "#28a745");
        // An empty colour is left out, so colors holds one entry while labels and series hold two.
        chart.addItem("Failed", 3, "");

        JsonObject json = options(chart);
        assertEquals("[\"Completed\",\"Failed\"]", json.getAsJsonArray("labels").toString());
        assertEquals("[12,3]", json.getAsJsonArray("series").toString());
        assertEquals("[\"#28a745\"]", json.getAsJsonArray("colors").toString());
    }

    @Test
    void timelineHeightGrowsWithItsLanes() {
        ChartJson chart = new ChartJson("rangeBar", null);
        chart.setAutoHeight();
        // With no lanes the height is 200, not 80 + 28 * 0.
        assertEquals(200, chart.getHeight());
        for (int i = 0; i < 10; i++) {
            chart.addItem("DRIVE" + i, 0, 1000, "#000000");
        }
        // A second bar on lane DRIVE0 adds a data entry but no lane, so 10 distinct lanes give 80
        // + 28 * 10 = 360.
        chart.addItem("DRIVE0", 2000, 3000, null);
        chart.setAutoHeight();
        assertEquals(80 + 28 * 10, chart.getHeight());
        JsonArray bars = options(chart).getAsJsonArray("series").get(0).getAsJsonObject().getAsJsonArray("data");
        assertEquals(11, bars.size());
        // Each bar keeps its start and end as its y pair; this one, the eleventh, was added last.
        assertEquals("[2000,3000]", bars.get(10).getAsJsonObject().getAsJsonArray("y").toString());
    }
}
