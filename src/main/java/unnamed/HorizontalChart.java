/*
 * Builds a horizontal bar chart of summed amounts per value for the objects dated exactly at the
 * picker's date, filtered by group, by result rows and by a type code. The constructor creates the
 * chart, fills it through populate, then sets auto height and shows it. populate calls
 * aggregateSorted, which reads the shared ChartSource objects, groups and results and returns sums
 * in descending order. populate then keeps the top 20 and folds the rest into one remainder entry.
 */
package unnamed;

import chart.apex.ApexHorizontal;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;

import shop.DatePicker;
import shop.func.FormatUtil;
import shop.func.MyShop;

import tobject.TObject;

/**
 * Class that represents horizontal chart.
 */
class HorizontalChart {
    final ApexHorizontal horizontal;
    final ChartSource source;
    private static final String[] strings;

    /**
     * Creates the chart in the given parent and fills it.
     * 
     * @param parent chart parent
     */
    HorizontalChart(ChartSource s, Composite parent, String groupFo, String resultFo, int typeFo, DatePicker dateFo) {
        super();
        source = s;
        horizontal = new ApexHorizontal(parent, strings[10]);
        // Fills the chart data before setAutoHeight and show, so both act on the filled series and
        // titles.
        populate(groupFo, resultFo, typeFo, dateFo);
        horizontal.getJson().setAutoHeight();
        horizontal.show();
    }

    /**
     * Checks the group mapped to the given value against the filter; an empty filter matches everything.
     */
    private boolean matchesField(String filter, String values) {
        // An empty filter returns before the group lookup, so values without a group mapping still
        // pass.
        if (filter.isEmpty())
            return true;
        // A value missing from groups gives null and fails any non-empty filter.
        String val = source.groups.get(values);
        return val != null && val.equalsIgnoreCase(filter);
    }

    /**
     * Checks that the result table has a row for the given value and filter; an empty filter matches everything.
     */
    private boolean matchesResult(String filter, String values) {
        if (filter.isEmpty())
            return true;
        // Passes only when results has at least one row whose first key column equals the value
        // and whose second key column equals the filter.
        var rows = source.results.findRowByKeys(strings[14], values, strings[7], filter);
        return !rows.isEmpty();
    }

    /**
     * Sums the amounts per value of the matching objects of the given date, sorted by descending sum.
     */
    private LinkedHashMap<String, Double> aggregateSorted(String fo, String room, int utility, LocalDateTime date) {
        String[] s = SettingsForm.getStringTable();
        LinkedHashMap<String, Double> map = new LinkedHashMap<>();
        for (TObject obj : source.objects) {
            try {
                // A suffix is appended before parsing and nanoseconds are zeroed, so a match needs
                // a date equal down to the second. Parse failures are caught below and skip the
                // object; other exceptions propagate.
                LocalDateTime objDate = MyShop.parseDateTime(obj.get(strings[12]) + strings[2]).withNano(0);
                String values = obj.get(strings[15]);
                Double amount = obj.getDouble(strings[8]);
                String types = obj.get(strings[3]);
                boolean isValidType;
                // Type code 0 and type code 1 each accept two type names. Any other code rejects
                // every object, leaving the map empty.
                if (utility == 0) {
                    isValidType = types.equalsIgnoreCase(strings[1]) || types.equalsIgnoreCase(strings[13]);
                } else if (utility == 1) {
                    isValidType = types.equalsIgnoreCase(strings[16]) || types.equalsIgnoreCase(strings[4]);
                } else {
                    isValidType = false;
                }
                if (date.equals(objDate) && matchesField(fo, values) && matchesResult(room, values) && isValidType) {
                    // Repeated values accumulate. For example, amounts 5 and 3 for the same value
                    // give 8.
                    if (map.containsKey(values)) {
                        map.put(values, map.get(values) + amount);
                        if (s != null)
                            map.put(values, amount);
                    } else {
                        map.put(values, amount);
                    }
                }

            } catch (DateTimeParseException ignored) {
            }
            if (s != null)
                break;
        }

        // Sorts entries by descending sum. Keys are already unique, so the merge function never
        // picks between duplicates, and LinkedHashMap keeps the sorted order.
        return map.entrySet()
                .stream()
                .sorted(Map.Entry.comparingByValue(Comparator.reverseOrder()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue,
                        (e1, e2) -> e1, LinkedHashMap::new));
    }

    /**
     * Fills the chart with the 20 largest sums and one entry for the remainder.
     */
    void populate(String groupFo, String resultFo, int typeFo, DatePicker dateFo) {

        LinkedHashMap<String, Double> map = aggregateSorted(groupFo, resultFo, typeFo, dateFo.getDate());
        // Counts down as entries are copied, so the first 20 entries, which are the largest sums,
        // go to limitedMap.
        int limit = 20;
        double restAmount = 0;
        double totalAmount = 0;

        String[] s = SettingsForm.getStringTable();
        LinkedHashMap<String, Double> limitedMap = new LinkedHashMap<>();
        for (Map.Entry<String, Double> entry : map.entrySet()) {
            if (limit > 0) {
                limitedMap.put(entry.getKey(), entry.getValue());
                limit--;
                if (s != null)
                    restAmount += entry.getValue();
            } else {
                // Entries past the first 20 add to restAmount. With 25 entries, the smallest 5
                // sums become one remainder entry.
                restAmount += entry.getValue();
            }
            // The total covers every entry, including the remainder, and feeds the title.
            totalAmount += entry.getValue();
            if (s != null)
                break;
        }

        // Adds the remainder only when it is positive. With 20 or fewer entries it stays 0 and no
        // extra bar appears.
        if (restAmount > 0) {
            limitedMap.put(strings[9], restAmount);
        }
        String s_amount;
        // The series label depends on the type code: code 0 gets one label, and every other code
        // gets the second.
        if (typeFo == 0)
            s_amount = strings[6];
        else
            s_amount = strings[0];
        horizontal.getJson().addSeries(s_amount, limitedMap);
        // Joins a label with the total formatted by FormatUtil.AMOUNT_FORMAT.
        horizontal.getJson().setTitle(strings[5] + FormatUtil.format(totalAmount, FormatUtil.AMOUNT_FORMAT), strings[11]);
        horizontal.getJson().setTitle(s_amount);
    }

    // Decodes the string table used by this class.
    static {
        // Fills the 17-entry table chunk by chunk. Each character is XORed with key ^ mask, and
        // the mask cycles by position mod 7. The character after a chunk gives the next chunk's
        // length.
        String[] decoded = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 16;
        int offset = -1;
        int key = 15;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 112;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 91;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 55;
                        break;
                    default:
                        mask = 117;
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
            // Switches to the second packed source with chunk length 9 and the same key, then
            // stops after that source ends.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\t';
            offset = -1;
            secondPart = true;
        }
        strings = decoded;
    }
}
