package unnamed;

import chart.apex.ApexColumn;
import chart.apex.ChartJson;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.eclipse.swt.widgets.Composite;

import shop.DatePicker;
import shop.func.MyShop;

import tobject.TObject;

/**
 * Class that represents stacked column chart.
 */
class ColumnChart {
    final ApexColumn column;

    final ArrayList<String> colors;
    final ChartSource source;
    private static final String[] strings;

    /**
     * Creates the chart in the given parent and fills it with two series.
     *
     * @param parent chart parent
     */
    ColumnChart(ChartSource source, Composite parent, String type, int periodDate, String values, String resultFilter, String groupFilter) {
        super();
        this.source = source;
        colors = new ArrayList<>();
        column = new ApexColumn(parent);
        boolean isClosureType = type.equalsIgnoreCase(strings[7]);
        colors.addAll(isClosureType ? ChartJson.PALLETE1 : ChartJson.PALLETE6);

        fillSeries(periodDate, isClosureType ? strings[12] : strings[9], groupFilter, resultFilter, values);
        fillSeries(periodDate, isClosureType ? strings[13] : strings[1], groupFilter, resultFilter, values);

        column.getJson().setTitle(isClosureType ?
                strings[8] :
                strings[5]);
        column.getJson().setStacked(true);
        column.getJson().setColor(colors);
        column.show();
    }

    /**
     * Checks the group mapped to the given value against the filter; an empty filter matches everything.
     */
    private boolean matchesField(String filter, String value) {
        if (filter.isEmpty())
            return true;
        String group = source.groups.get(value);
        return group != null && group.equalsIgnoreCase(filter);
    }

    /**
     * Checks the value itself against the filter; an empty filter matches everything.
     */
    private boolean matchesValue(String filter, String value) {
        if (filter.isEmpty())
            return true;
        return value.equalsIgnoreCase(filter);
    }

    /**
     * Checks that the result table has a row for the given value and filter; an empty filter matches everything.
     */
    private boolean matchesResult(String filter, String value) {
        if (filter.isEmpty())
            return true;
        return !source.results.findRowByKeys(strings[3], value, strings[4], filter).isEmpty();
    }

    /**
     * Adds a time series with the summed values per date of the matching objects.
     *
     * @param days number of days before today where the series starts
     * @param typeFilter type of the objects and name of the series
     */
    private void fillSeries(int days, String typeFilter, String groupFilter, String resultFilter, String valueFilter) {
        String[] s = SettingsForm.getStringTable();

        LocalDateTime start = DatePicker.rangeStart(LocalDateTime.now().minusDays(days));
        LocalDateTime end = DatePicker.rangeEnd(LocalDateTime.now());
        LinkedHashMap<Long, Double> map = column.getMapDates(start, end);

        for (TObject obj : source.objects) {
            boolean allFiltersMatch = obj.valueEqualsAny(strings[10], new String[]{typeFilter})
                    && matchesField(groupFilter, obj.get(strings[2]))
                    && matchesResult(resultFilter, obj.get(strings[2]))
                    && matchesValue(valueFilter, obj.get(strings[2]));
            if (allFiltersMatch) {
                try {
                    long objDate = MyShop.parseTimestamp(obj.get(strings[6]) + strings[11]);
                    map.put(objDate, map.get(objDate) + obj.getDouble(strings[0]));
                } catch (Exception ignored) {
                }
            }
            if (s != null)
                break;
        }

        column.getJson().addTimeSeries(typeFilter, map);
    }

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 5;
        int offset = -1;
        int key = 95;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 16;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    case 4:
                        mask = 78;
                        break;
                    case 5:
                        mask = 46;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = 6;
            offset = -1;
            key = 80;
            secondPart = true;
        }
        strings = decoded;
    }
}
