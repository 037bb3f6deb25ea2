/*
 * Holds four shared formatters and rewrites date strings from one fixed input pattern into them.
 * The static block gives each formatter a pattern from the strings table, and initFormats later
 * replaces all four with patterns from buildFormatter, which joins a value looked up through
 * Startup.sessionStore and Startup.headers with a per-formatter suffix. reformat, and the helpers
 * built on it, return their input unchanged when parsing or formatting fails.
 */
package shop.func;

import app.Startup;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class DateUtil {

    public static DateTimeFormatter dateFormat;
    public static DateTimeFormatter timeFormat;
    public static DateTimeFormatter dateTimeFormat;
    public static DateTimeFormatter shortFormat;

    public static void initFormats() {
        dateFormat = buildFormatter(strings[14]);
        timeFormat = buildFormatter(strings[16]);
        dateTimeFormat = buildFormatter(strings[7]);
        shortFormat = buildFormatter(strings[15]);
    }

    public static String formatDate(String date) {
        return reformat(date, dateFormat);
    }

    public static String formatTime(String time) {
        return reformat(time, timeFormat);
    }

    public static String format(String dateTime) {
        return reformat(dateTime, dateTimeFormat);
    }

    private static DateTimeFormatter buildFormatter(String suffix) {
        // trim removes the joining space when the looked-up part is blank, and a pattern ofPattern
        // cannot parse throws IllegalArgumentException.
        String key = Startup.sessionStore.getString(strings[6], "");
        return DateTimeFormatter.ofPattern(
                (Startup.headers.searchObj(strings[10], key).get(strings[5])
                        + " " + suffix).trim());
    }

    public static String reformat(String date, DateTimeFormatter fmt) {
        try {
            // The input must match the strings[12] pattern; after formatting, two replace calls
            // swap table strings, and any exception falls through to returning the input
            // unchanged.
            return LocalDateTime.parse(date, DateTimeFormatter.ofPattern(strings[12]))
                    .format(fmt)
                    .replace(strings[2], strings[11])
                    .replace(strings[0], strings[3]);
        } catch (Exception ignored) {}
        return date;
    }

    public static String stripSeconds(String fullDate) {
        int width = 7;
        // Only strings longer than seven characters lose their last three: "12:30:45" becomes
        // "12:30", while a seven-character string is kept.
        return (width < fullDate.length()) ? fullDate.substring(0, (fullDate.length() - 3)) : fullDate;
    }

    public static String formatNonEmpty(String pickerText) {
        // Both empty input and input equal to strings[1] give an empty result; anything else goes
        // through formatDate.
        if (pickerText.isEmpty()) return "";
        else return pickerText.equals(strings[1]) ? "" : formatDate(pickerText);
    }

    private static final String[] strings;
    static {
        String[] dict = new String[17];
        int cursor = decodeStrings(dict, 0, "", 4, 89);
        decodeStrings(dict, cursor, "", 9, 17);
        strings = dict;
        // Setting the formatters here makes them usable before initFormats is ever called.
        dateFormat = DateTimeFormatter.ofPattern(strings[9]);
        timeFormat = DateTimeFormatter.ofPattern(strings[8]);
        dateTimeFormat = DateTimeFormatter.ofPattern(strings[4]);
        shortFormat = DateTimeFormatter.ofPattern(strings[13]);
    }

    // Splits packed data into length-prefixed chunks, XOR-decodes each one into dict and returns the next free index
    private static int decodeStrings(String[] dict, int cursor, String packed, int firstLength, int key) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] buffer = packed.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < buffer.length; ++i) {
                buffer[i] ^= key ^ (i % 7 == 0 ? 0x7A :
                        i % 7 == 1 ? 0x28 :
                                i % 7 == 2 ? 0x4F :
                                        i % 7 == 3 ? 0x5C :
                                                i % 7 == 4 ? 0x64 :
                                                        i % 7 == 5 ? 0x5C :
                                                                0x72);
            }
            dict[cursor++] = new String(buffer).intern();
            pos += length;
            if (pos >= packed.length()) {
                return cursor;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }
}
