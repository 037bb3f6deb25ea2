/*
 * Static helpers that turn server values into display text and widgets: dates and times, free
 * text, state words and their colours, one-line row summaries, and detail labels built on
 * LabelField. Row helpers walk a TObject's columns in its iteration order and read each value as a
 * string through row.get. Other helpers look sessions up in Startup.sessionStore, select open tabs
 * through SessionState, and run a remote command over an SSH session. Most extra names are thin
 * aliases of a few core methods: format, combine, stateOf, addRow and matches.
 */
package shop;

import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.Startup;
import app.auth.SessionState;
import shop.func.DateUtil;
import tobject.TObject;
import unnamed.BaseTab;
import unnamed.ServiceException;
import unnamed.Session2;
import unnamed.TabType;

// Formatting of server values for tables and detail rows: dates, states and their colours, row texts and filters.
public class DateFormats {
    /**
     * DateTimeFormatter instances are immutable and thread-safe, so these are shared as constants.
     */
    public static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss");
    public static final DateTimeFormatter DATE = DATE_FORMAT;
    public static final DateTimeFormatter TIME = TIME_FORMAT;
    // the date form the server reads and writes (Session2 sets no -dateformat)
    public static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    public static final DateTimeFormatter timeFormatter = TIME_FORMAT;
    // Day ranges offered for loading history.
    public static final ArrayList<String> rangeOptions = new ArrayList<>(Arrays.asList("1", "3", "7", "14", "30", "90"));

    public static String format(String timestamp) {
        return DateUtil.format(timestamp);
    }

    public static String format(String date, String time) {
        // Date and time go through DateUtil separately, and combine drops an empty part, so a
        // missing time leaves just the date with no trailing space.
        return combine(DateUtil.formatDate(date), DateUtil.formatTime(time));
    }

    public static String formatDate(String date) {
        return DateUtil.formatDate(date);
    }

    public static String formatDate(String date, String time) {
        return format(date, time);
    }

    public static void formatDates(TObject row) {
        // Every column is passed through format, and only values that change are written back, so
        // columns DateUtil leaves as they are stay untouched.
        for (Map.Entry<String, ?> entry : row) {
            String value = row.get(entry.getKey());
            String shown = format(value);
            if (!shown.equals(value))
                row.put(entry.getKey(), shown);
        }
    }

    public static String parseDisplay(String value) {
        return format(value);
    }

    public static String range(String from, String to) {
        // If either end is empty, the raw strings are joined unformatted, which yields the one
        // present end as it came. Only when both ends exist is each formatted and joined with " -
        // ".
        if (from.isEmpty() || to.isEmpty())
            return from + to;
        return format(from) + " - " + format(to);
    }

    public static String combine(String first, String second) {
        // null and "" both count as missing on either side: ("a", null) gives "a", (null, "b")
        // gives "b", and (null, null) gives "".
        if (first == null || first.isEmpty())
            return second == null ? "" : second;
        return second == null || second.isEmpty() ? first : first + " " + second;
    }

    public static String clean(String text) {
        // Windows and lone-CR line ends become "\n" before trimming, so later steps see only one
        // kind of break; null yields "".
        return text == null ? "" : text.replace("\r\n", "\n").replace('\r', '\n').trim();
    }

    public static String formatText(String text) {
        // Runs of spaces and tabs collapse to one space, but the newlines from clean stay: "a \t
        // b\n c" gives "a b\n c".
        return clean(text).replaceAll("[ \t]+", " ");
    }

    public static String format(TObject row, String column, int width) {
        String value = clean(row.get(column));
        // Long values are cut to width-3 characters plus "...", so the result is exactly width
        // long: width 8 and "abcdefghij" give "abcde...". A width under 3 leaves just "...".
        return value.length() <= width ? value : value.substring(0, Math.max(0, width - 3)) + "...";
    }

    public static String formatWithWidth(TObject row, String column, int width) {
        return format(row, column, width);
    }

    public static String formatDecimal(TObject row) {
        for (Map.Entry<String, tobject.Value> e : row) {
            // Returns the first column whose trimmed text is a plain decimal with a fractional
            // part, rounded to two places with a '.' in any locale. "3.14159" gives "3.14".
            // Integers such as "42" are skipped, and "" means no such column was found.
            if (e.getValue().stringValue.trim().matches("-?\\d+\\.\\d+")) {
                return String.format(Locale.ROOT, "%.2f", Double.parseDouble(e.getValue().stringValue.trim()));
            }
        }
        return "";
    }

    public static String describe(TObject row) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, ?> entry : row) {
            String value = row.get(entry.getKey());
            // Empty columns are skipped and commas go only between kept values, so columns "x",
            // "", "y" give "x, y".
            if (!value.isEmpty())
                text.append(text.length() == 0 ? "" : ", ").append(value);
        }
        return text.toString();
    }

    public static String formatRow(TObject row) {
        return describe(row);
    }

    public static String formatRow(int id, String value) {
        return "[" + id + "] " + value;
    }

    public static boolean isValid(TObject row) {
        return row != null && !row.isEmpty();
    }

    // The SMTP password (MailSender): the mail setting's own value, else the store's secret "mail", as Session2 reads a
    // server's password.
    public static String decode(String stored) {
        return stored.isEmpty() ? Startup.sessionStore.getSecret("mail") : stored;
    }

    private static String stateOf(String value) {
        // Matching works on the trimmed lower-case text, and the checks run in order, so failure
        // words win: "completed with errors" is "failed". Text of three letters, four digits and a
        // final 'e' or 'w', such as "abc1234e", counts as failed or missed respectively.
        String state = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (state.contains("fail") || state.contains("error") || state.contains("sever") || state.matches("[a-z]{3}\\d{4}e"))
            return "failed";
        if (state.contains("miss") || state.contains("warn") || state.matches("[a-z]{3}\\d{4}w"))
            return "missed";
        if (state.contains("complet") || state.contains("success") || state.equals("ok") || state.equals("yes"))
            return "completed";
        if (state.contains("progress") || state.contains("start") || state.contains("run") || state.contains("activ"))
            return "running";
        // Anything unrecognised, including null, gives "", which colorFor maps to null and
        // parseTimelineClass maps to "tl-other".
        return "";
    }

    public static Color colorFor(String value) {
        // Each call creates a new Color through ColorName, so it must run on the UI thread. A null
        // result passed to SWT's setForeground restores the default colour.
        switch (stateOf(value)) {
            case "failed":
                return ColorName.RED.getColor();
            case "missed":
                return ColorName.TAG_ORANGE.getColor();
            case "completed":
                return ColorName.DARKGREEN.getColor();
            case "running":
                return ColorName.BLUE.getColor();
            default:
                return null;
        }
    }

    public static Color toColor(String value) {
        return colorFor(value);
    }

    public static Color stateColor(String value) {
        return colorFor(value);
    }

    public static String parseTimelineClass(String value) {
        String state = stateOf(value);
        // "In progress" gives "tl-running", "FAILED" gives "tl-failed", and "" gives "tl-other".
        return state.isEmpty() ? "tl-other" : "tl-" + state;
    }

    public static void apply(Control widget, TObject row, String column) {
        // Other control types are ignored. A Label gets the value as text and that value's state
        // colour, or the default colour when the value names no state.
        if (widget instanceof Label) {
            ((Label) widget).setText(row.get(column));
            ((Label) widget).setForeground(colorFor(row.get(column)));
        }
    }

    public static TObject find(int id) {
        return Startup.sessionStore.getSession(id);
    }

    public static TObject lookup(int id) {
        return find(id);
    }

    public static TObject toDate(int id) {
        return find(id);
    }

    public static TObject parse(String name) {
        return Startup.sessionStore.findAll().searchObj("name", name);
    }

    public static String formatPattern(String pattern, Session2 server) {
        // Plain concatenation, so the pattern acts as a prefix: "Server " and a server named X
        // give "Server X".
        return pattern + server.getName();
    }

    public static String format(String pattern, Session2 server) {
        return formatPattern(pattern, server);
    }

    public static LabelField addRow(Session2 server, Composite parent, String value) {
        // The server's name becomes the caption and the formatted value the text; the add methods
        // that follow, except those with their own captions, create this same row.
        return new LabelField(parent, server.getName(), format(value));
    }

    public static LabelField addDetails(Session2 server, Composite parent, String value) {
        return addRow(server, parent, value);
    }

    public static LabelField addOverview(Session2 server, Composite parent, String value) {
        return addRow(server, parent, value);
    }

    public static LabelField addField(Session2 server, Composite parent, String value) {
        return addRow(server, parent, value);
    }

    public static LabelField addLink(Session2 server, Composite parent, String value) {
        return addRow(server, parent, value);
    }

    public static LabelField addDetail(Session2 server, Composite parent, String value) {
        return addRow(server, parent, value);
    }

    public static LabelField addDateField(Session2 server, Composite parent, String value) {
        return addRow(server, parent, value);
    }

    public static LabelField fillDate(Session2 server, Composite parent, String timestamp) {
        // Shows DateUtil's date part of the timestamp under the fixed caption "Date"; fillTime
        // does the same for the time part under "Time".
        return new LabelField(parent, "Date", DateUtil.formatDate(timestamp));
    }

    public static LabelField fillTime(Session2 server, Composite parent, String timestamp) {
        return new LabelField(parent, "Time", DateUtil.formatTime(timestamp));
    }

    public static DateTimeFormatter formatFor(TObject row) {
        for (Map.Entry<String, tobject.Value> e : row) {
            // Any column that holds h:mm or hh:mm anywhere in its text selects the date-and-time
            // pattern; a row with no such column gets the date-only format.
            if (e.getValue().stringValue.matches(".*\\d{1,2}:\\d{2}.*")) {
                return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            }
        }
        return DATE_FORMAT;
    }

    public static LabelField addDateRow(Session2 server, Composite parent, String value) {
        return fillDate(server, parent, value);
    }

    public static LabelField addDateTimeRow(Session2 server, Composite parent, String value) {
        return new LabelField(parent, "Date and time", format(value));
    }

    public static LabelField addDateLabel(Session2 server, Composite parent, String value) {
        return fillDate(server, parent, value);
    }

    public static LabelField addTimeLabel(Session2 server, Composite parent, String value) {
        return fillTime(server, parent, value);
    }

    public static LabelField addPrimaryRow(Session2 server, Composite parent, String value) {
        return fillDate(server, parent, value);
    }

    public static LabelField addSecondaryRow(Session2 server, Composite parent, String value) {
        return addDateTimeRow(server, parent, value);
    }

    public static LabelField addHeading(Session2 server, Composite parent, String value) {
        return addTitle(server, parent, value);
    }

    public static LabelField addReference(Session2 server, Composite parent, String value) {
        return addRow(server, parent, value);
    }

    public static LabelField addReferenceDetail(Session2 server, Composite parent, String value, String detail) {
        return new LabelField(parent, value, format(detail));
    }

    public static LabelField addPlanLabel(Session2 server, Composite parent, String schedule) {
        return new LabelField(parent, "Schedule", schedule);
    }

    public static LabelField addRecurrenceLabel(Session2 server, Composite parent, String recurrence) {
        return new LabelField(parent, "Recurrence", recurrence);
    }

    public static LabelField addRecurrenceTimeLabel(Session2 server, Composite parent, String recurrence, String time) {
        return new LabelField(parent, "Runs", combine(recurrence, format(time)));
    }

    public static LabelField addTitle(Session2 server, Composite parent, String value) {
        // emphasize returns the field, so the row is created and emphasised in one expression.
        return addRow(server, parent, value).emphasize();
    }

    // also selects the tab when it is open
    public static boolean isTabOpen(Session2 server, TabType type) {
        // The tab is found by type and server name. Selecting it through its parent brings an
        // already open tab to the front, so a true result means that tab is now showing.
        BaseTab tab = SessionState.getInstance().tabView.findItem(type, server.getName());
        if (tab == null)
            return false;
        tab.getParent().setSelection(tab);
        return true;
    }

    public static void show(Session2 server) {
        try {
            // getDetails can throw ServiceException, in which case its message is shown as an
            // error instead of the info text.
            Widgets.showInfo(server.getName() + "\n" + describe(server.getDetails()));
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
    }

    public static boolean matches(TextField field, TObject row) {
        // A null field, or one for which isAny holds, passes every row. Otherwise any column must
        // contain the field's value, ignoring case: "ab" matches a row with "xAbc" in some column.
        if (field == null || field.isAny())
            return true;
        String wanted = field.getValue().toLowerCase(Locale.ROOT);
        for (Map.Entry<String, ?> entry : row)
            if (row.get(entry.getKey()).toLowerCase(Locale.ROOT).contains(wanted))
                return true;
        return false;
    }

    public static boolean matchesTextFilter(TextField field, TObject row) {
        return matches(field, row);
    }

    public static boolean accepts(TextField field, TObject row) {
        return matches(field, row);
    }

    public static boolean isDateValid(TextField field, TObject row) {
        return matches(field, row);
    }

    public static Label addField(Composite parent, TObject row, String key) {
        // The caption comes from row.describeValue(key) and the text is the column's value passed
        // through format; only the field's Label control is returned.
        return new LabelField(parent, row.describeValue(key), format(row.get(key))).getControl();
    }

    public static Label createField(Composite parent, TObject row, String key) {
        return addField(parent, row, key);
    }

    public static String runCommand(com.jcraft.jsch.Session ssh, String command, int timeoutSeconds)
            throws com.jcraft.jsch.JSchException {
        com.jcraft.jsch.ChannelExec channel = (com.jcraft.jsch.ChannelExec) ssh.openChannel("exec");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        channel.setCommand(command);
        channel.setOutputStream(out);
        // Standard output and standard error share one buffer, so their text arrives interleaved
        // in the single string returned.
        channel.setErrStream(out);
        // timeoutSeconds serves twice: as the connect timeout in milliseconds, and as the wait for
        // the command itself. The deadline is set only after connect returns, so 10 seconds allows
        // up to 10000 ms to connect and then about 10 seconds more.
        channel.connect(timeoutSeconds * 1000);
        long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
        try {
            // Polls every 100 ms until the command ends or time runs out. On timeout, whatever
            // output has arrived so far is returned.
            while (!channel.isClosed() && System.currentTimeMillis() < end)
                Thread.sleep(100);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up still sees the interrupt; the output
            // gathered so far is still returned.
            Thread.currentThread().interrupt();
        } finally {
            // Runs after a normal end, a timeout or an interrupt, so the channel is closed on
            // every path that reaches the wait loop.
            channel.disconnect();
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
