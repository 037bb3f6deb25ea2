/*
 * Turns numbers, numeric text and byte sizes into display strings for tables and labels. Each
 * public method first reads its input through number(), which accepts a Number or text, and falls
 * back to the value's own text when that fails. Every result goes through pattern(), which always
 * uses a dot for decimals and a space for grouping. An int style picks the layout: 0 to 6 name a
 * unit in UNITS, 10 to 15 a number layout. Sizes grow by 1024 per step in scaled(), and counts by
 * 1000 per step in compact().
 */
package shop.func;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Formats numbers, sizes and dates for tables and labels. */
public final class FormatUtil {
    // units a size is given in (powers of 1024)
    public static final int B = 0;
    public static final int MB = 2;
    public static final int TB = 4;
    public static final int NUMBER_FORMAT = 10;   // whole number: 1 536
    public static final int AMOUNT_FORMAT = 11;   // two decimals: 1 536.50
    public static final int DEFAULT_FORMAT = 12;  // up to two decimals: 1 536.5
    public static final int DEFAULT_PATTERN = 13; // up to two decimals, not grouped: 1536.5
    public static final int DEFAULT = 14;         // compact count: 1.5 K, 2.3 M
    public static final int DATE_FORMAT = 15;     // date-time in the user's date format

    /**
     * The index equals the power of 1024, so the unit constants and styles 0 to 6 index straight
     * into this array; EB is the last step scaled() can reach.
     */
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};
    /**
     * Suffixes for compact(), one per power of 1000, each with its leading space so the bare
     * number at index 0 gets none.
     */
    private static final String[] COUNTS = {"", " K", " M", " G", " T"};

    private FormatUtil() {
    }

    public static String format(long value) {
        return formatNumber(value);
    }

    public static String formatNumber(long value) {
        return pattern(value, "#,##0");
    }

    /**
     * Unit styles only append the unit name and never rescale: 1536 with MB gives "1 536 MB". A
     * style not listed below, such as DEFAULT_FORMAT, falls to the default case: 1536.5 gives "1
     * 536.5".
     */
    public static String format(Object value, int style) {
        if (style == DATE_FORMAT) {
            // Handled before number() so a date value is never read as a number.
            return value == null ? "" : DateUtil.format(String.valueOf(value));
        }
        Double n = number(value);
        if (n == null) {
            return text(value);
        }
        if (isUnit(style)) {
            return pattern(n, "#,##0") + " " + UNITS[style];
        }
        switch (style) {
            case NUMBER_FORMAT:
                return pattern(n, "#,##0");
            case AMOUNT_FORMAT:
                return pattern(n, "#,##0.00");
            case DEFAULT_PATTERN:
                return pattern(n, "0.##");
            case DEFAULT:
                return compact(n);
            default:
                return pattern(n, "#,##0.##");
        }
    }

    public static String formatCell(Object value, int style) {
        Double n = number(value);
        // Zero, given as a number or as text such as "0,00", shows as an empty cell; non-numeric
        // input still goes through format().
        return n != null && n == 0 ? "" : format(value, style);
    }

    public static String formatFull(Object value, int style) {
        Double n = number(value);
        if (n == null) {
            return text(value);
        }
        // The full value with up to two decimals is shown beside a shorter form: 1536 with DEFAULT
        // gives "1 536 (1.5 K)", and with B gives "1 536 B (1.50 KB)".
        String full = pattern(n, "#,##0.##");
        if (style == DEFAULT) {
            return full + " (" + compact(n) + ")";
        }
        return isUnit(style) ? full + " " + UNITS[style] + " (" + size(n, style, 2) + ")" : format(value, style);
    }

    public static String formatSize(Object value, int unit) {
        Double n = number(value);
        // Null or blank input counts as zero, so the cell reads for example "0.00 MB"; only
        // non-blank text that is not a number is shown as it is.
        if (n == null && value != null && !String.valueOf(value).isBlank()) {
            return text(value);
        }
        return size(n == null ? 0 : n, unit, 2);
    }

    public static String formatSizeText(String value, int unit) {
        Double n = number(value);
        return n == null ? text(value) : size(n, unit, 2);
    }

    public static String formatRounded(Object value, int unit, int decimals) {
        Double n = number(value);
        return n == null ? text(value) : size(n, unit, decimals);
    }

    public static String formatSizeRounded(Object value, int unit) {
        return formatRounded(value, unit, 0);
    }

    public static String formatSizeLong(Object value, int unit) {
        Double n = number(value);
        // The bracketed part converts back to bytes: 2 in MB gives "2.00 MB (2 097 152 B)".
        return n == null ? text(value) : size(n, unit, 2) + " (" + pattern(n * Math.pow(1024, unit), "#,##0") + " B)";
    }

    public static String formatTotal(Object value, int unit) {
        Double n = number(value);
        return size(n == null ? 0 : n, unit, 1);
    }

    public static String convert(Object value, int unit) {
        Double n = number(value);
        return n == null ? text(value) : scaled(n, unit, "#,##0.#");
    }

    public static String convertWithUnit(Object value, int unit) {
        Double n = number(value);
        // The given unit comes first, then the value scaled to the largest fitting unit: 1536 in
        // MB gives "1 536 MB (1.5 GB)".
        return n == null ? text(value) : format(n, unit) + " (" + convert(n, unit) + ")";
    }

    private static boolean isUnit(int style) {
        return style >= 0 && style < UNITS.length;
    }

    private static String size(double value, int unit, int decimals) {
        return scaled(value, unit, decimals > 0 ? "#,##0." + "0".repeat(decimals) : "#,##0");
    }

    private static String scaled(double value, int unit, String pattern) {
        // A unit outside 0 to 6 starts from bytes. Each division by 1024 moves one step up, so
        // 1536 from B becomes 1.5 and gives "1.50 KB" with two decimals; the loop stops at EB
        // however large the value is.
        int index = isUnit(unit) ? unit : 0;
        double v = value;
        while (Math.abs(v) >= 1024 && index < UNITS.length - 1) {
            v /= 1024;
            index++;
        }
        return pattern(v, pattern) + " " + UNITS[index];
    }

    private static String compact(double value) {
        int index = 0;
        double v = value;
        while (Math.abs(v) >= 1000 && index < COUNTS.length - 1) {
            v /= 1000;
            index++;
        }
        // Only scaled values are cut to one decimal: 999 gives "999", 1536 gives "1.5 K" and 2 300
        // 000 gives "2.3 M"; values past T stay in T.
        return pattern(v, index == 0 ? "#,##0.##" : "0.#") + COUNTS[index];
    }

    static String pattern(double value, String pattern) {
        // The US locale keeps the dot as the decimal sign whatever the machine's locale; only the
        // grouping separator is replaced by a space.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        symbols.setGroupingSeparator(' ');
        return new DecimalFormat(pattern, symbols).format(value);
    }

    private static Double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value == null) {
            return null;
        }
        // Blanks are removed and a comma is read as the decimal sign, so "1 536,5" gives 1536.5.
        // Text that mixes comma and dot, such as "1,536.50", fails to parse and gives null.
        String t = String.valueOf(value).trim().replace(" ", "").replace(',', '.');
        if (t.isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
