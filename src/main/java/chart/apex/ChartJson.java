/*
 * Builds one chart's option tree as a Gson JsonObject. The constructor writes shared defaults and
 * attaches the live series array. The setters patch nested paths, creating them on demand through
 * object(), and the add methods append series or points. Category and timeline row names are also
 * counted in a set, so setAutoHeight can size the chart by its number of rows. Setters may be
 * called in any order, except where noted below; toString serialises the whole tree whenever the
 * text is needed.
 */
package chart.apex;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import shop.func.MyShop;

/** ApexCharts options of one chart, built as JSON. */
public class ChartJson {

    /**
     * Fixed five-colour lists that a caller can pass to setColor; nothing in this class applies
     * them by itself.
     */
    public static final List<String> PALLETE1 = List.of("#2E93FA", "#66DA26", "#546E7A", "#E91E63", "#FF9800");
    public static final List<String> PALLETE6 = List.of("#4ECDC4", "#C7F464", "#81D4FA", "#546E7A", "#FD6A6A");

    /**
     * The root of the option tree; every setter writes into it in place, so later calls overwrite
     * earlier values at the same path.
     */
    private final JsonObject options = new JsonObject();
    /**
     * Added to options under "series" in the constructor, so appending to this array changes the
     * serialised output without adding it again.
     */
    private final JsonArray series = new JsonArray();
    /**
     * Distinct row names in first-seen order, from addSeries keys and timeline bar names; only its
     * size is used, by setAutoHeight.
     */
    private final Set<String> rows = new LinkedHashSet<>();
    /**
     * Zero until setAutoHeight runs; afterwards the pixel height it chose.
     */
    private int height;

    /**
     * Height "100%" makes the chart fill its container until setAutoHeight replaces it with a
     * pixel count. A null or empty title leaves out the title block entirely.
     */
    ChartJson(String type, String title) {
        JsonObject chart = object(options, "chart");
        chart.addProperty("type", type);
        chart.addProperty("height", "100%");
        chart.addProperty("fontFamily", "inherit");
        object(chart, "animations").addProperty("enabled", false);
        object(chart, "toolbar").addProperty("show", false);
        object(options, "dataLabels").addProperty("enabled", false);
        object(options, "noData").addProperty("text", "-");
        options.add("series", series);
        // Only line charts get a stroke width of 2; other chart types set no stroke options here.
        if ("line".equals(type)) {
            object(options, "stroke").addProperty("width", 2);
        }
        if (title != null && !title.isEmpty()) {
            setTitle(title);
        }
    }

    /**
     * Returns the child object under key, creating an empty one first, so chains such as
     * object(object(options, "yaxis"), "title") build missing paths and reuse existing ones. The
     * key must not already hold a value that is not an object, or getAsJsonObject fails with a
     * ClassCastException.
     */
    private static JsonObject object(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonObject());
        }
        return parent.getAsJsonObject(key);
    }

    // dates on the x axis are shown in the server's local time
    void useDateAxis() {
        JsonObject xaxis = object(options, "xaxis");
        xaxis.addProperty("type", "datetime");
        object(xaxis, "labels").addProperty("datetimeUTC", false);
        object(object(options, "tooltip"), "x").addProperty("format", "dd.MM.yyyy HH:mm");
    }

    void setHorizontal() {
        object(object(options, "plotOptions"), "bar").addProperty("horizontal", true);
    }

    int getHeight() {
        return height;
    }

    /**
     * A second call overwrites text and align in the same title object rather than adding another
     * title.
     */
    public void setTitle(String title) {
        JsonObject t = object(options, "title");
        t.addProperty("text", title);
        t.addProperty("align", "center");
    }

    /**
     * The title is written first through setTitle, then a centred subtitle next to it.
     */
    public void setTitle(String title, String subtitle) {
        setTitle(title);
        JsonObject s = object(options, "subtitle");
        s.addProperty("text", subtitle);
        s.addProperty("align", "center");
    }

    public void setTitleY(String title) {
        object(object(options, "yaxis"), "title").addProperty("text", title);
    }

    public void setTitleYFontSize(String size) {
        object(object(object(options, "yaxis"), "title"), "style").addProperty("fontSize", size);
    }

    public void setFormatLabelX(String format) {
        object(object(options, "xaxis"), "labels").addProperty("format", format);
    }

    public void setLegend(boolean show, String position) {
        JsonObject legend = object(options, "legend");
        legend.addProperty("show", show);
        legend.addProperty("position", position);
    }

    public void setStacked(boolean stacked) {
        object(options, "chart").addProperty("stacked", stacked);
    }

    public void setColor(String... colors) {
        setColor(List.of(colors));
    }

    /**
     * Replaces any earlier colour list. For donut charts call it after the first addItem, because
     * that first slice replaces "colors" with a fresh empty array.
     */
    public void setColor(List<String> colors) {
        JsonArray array = new JsonArray();
        colors.forEach(array::add);
        options.add("colors", array);
    }

    public void showLabel(boolean show) {
        object(options, "dataLabels").addProperty("enabled", show);
    }

    /**
     * Writes plotOptions.pie.donut.labels, switching the inner labels and the total line on or off
     * together; label is the caption shown for the total.
     */
    public void setTotal(boolean show, String label) {
        JsonObject labels = object(object(object(object(options, "plotOptions"), "pie"), "donut"), "labels");
        labels.addProperty("show", show);
        JsonObject total = object(labels, "total");
        total.addProperty("show", show);
        total.addProperty("label", label);
    }

    /**
     * Each map entry becomes a [millis, number] pair in the map's iteration order. Keys that
     * toMillis cannot read are skipped, and values go through toNumber, so "1,5" becomes 1.5 and
     * unreadable text becomes 0. Every call adds a separate series.
     */
    public void addTimeSeries(String name, Map<?, ?> points) {
        JsonArray data = new JsonArray();
        for (Map.Entry<?, ?> entry : points.entrySet()) {
            Long time = toMillis(entry.getKey());
            if (time == null) {
                continue;
            }
            JsonArray point = new JsonArray();
            point.add(time);
            point.add(toNumber(entry.getValue()));
            data.add(point);
        }
        JsonObject s = new JsonObject();
        s.addProperty("name", name);
        s.add("data", data);
        series.add(s);
    }

    /**
     * Keys become the x-axis categories and values the series data, in the same order. The
     * categories array is replaced on every call, so all series added this way must share the same
     * keys in the same order; the last call's keys are the ones shown.
     */
    public void addSeries(String name, Map<String, ? extends Number> values) {
        JsonArray categories = new JsonArray();
        JsonArray data = new JsonArray();
        values.forEach((key, value) -> {
            categories.add(key);
            data.add(toNumber(value));
            rows.add(key);
        });
        object(options, "xaxis").add("categories", categories);
        JsonObject s = new JsonObject();
        s.addProperty("name", name);
        s.add("data", data);
        series.add(s);
    }

    // donut: one slice
    public void addItem(String label, long value, String color) {
        // The first slice creates both arrays. Labels and series grow together, one entry per
        // slice, so their indexes match.
        if (!options.has("labels")) {
            options.add("labels", new JsonArray());
            options.add("colors", new JsonArray());
        }
        options.getAsJsonArray("labels").add(label);
        // A donut's series is a flat array of numbers, not an array of series objects.
        series.add(value);
        if (color != null && !color.isEmpty()) {
            options.getAsJsonArray("colors").add(color);
        }
    }

    // timeline: one bar from start to end (epoch millis) in the row of the given name
    public void addItem(String name, long start, long end, String color) {
        // All bars share one series whose data is a list of {x, y: [start, end]} points; the lane
        // comes from x, so bars with the same name share a row.
        if (series.isEmpty()) {
            JsonObject s = new JsonObject();
            s.add("data", new JsonArray());
            series.add(s);
        }
        JsonObject point = new JsonObject();
        point.addProperty("x", name);
        JsonArray range = new JsonArray();
        range.add(start);
        range.add(end);
        point.add("y", range);
        if (color != null && !color.isEmpty()) {
            point.addProperty("fillColor", color);
        }
        series.get(0).getAsJsonObject().getAsJsonArray("data").add(point);
        rows.add(name);
    }

    /**
     * Example: 3 distinct rows give 80 + 3 * 28 = 164, raised to the 200 minimum; 10 rows give
     * 360. Donut slices add no rows, so a donut chart always gets 200.
     */
    public void setAutoHeight() {
        height = Math.max(200, 80 + 28 * rows.size());
        object(options, "chart").addProperty("height", height);
    }

    /**
     * Numbers pass through unchanged; anything else is read as text with a comma taken as the
     * decimal point, so "3,25" gives 3.25. Text that is not a number, including the "null" text of
     * a null value, gives 0.
     */
    private static Number toNumber(Object value) {
        if (value instanceof Number number) {
            return number;
        }
        try {
            return Double.valueOf(String.valueOf(value).trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Tries in order: a Number's long value, a LocalDateTime, or a LocalDate at midnight, both
     * through MyShop.toEpochMillis, then text that parses as a long. Text longer than 10
     * characters goes to MyShop.parseTime, shorter text to LocalDate.parse as yyyy-MM-dd. A
     * DateTimeParseException gives null, which makes addTimeSeries skip the point.
     */
    private static Long toMillis(Object key) {
        if (key instanceof Number number) {
            return number.longValue();
        }
        if (key instanceof LocalDateTime time) {
            return MyShop.toEpochMillis(time);
        }
        if (key instanceof LocalDate date) {
            return MyShop.toEpochMillis(date.atStartOfDay());
        }
        String text = String.valueOf(key).trim();
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            // not millis, try a date below
        }
        try {
            return text.length() > 10 ? MyShop.parseTime(text) : MyShop.toEpochMillis(LocalDate.parse(text).atStartOfDay());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * The serialised options, with the series inside them because the array was attached at
     * construction.
     */
    @Override
    public String toString() {
        return options.toString();
    }
}
