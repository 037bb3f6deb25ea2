/*
 * Static helpers shared across the program: file and directory work, unpacking compressed bytes,
 * conversions between LocalDateTime, epoch milliseconds and database timestamps, date parsing and
 * printing, splitting text into lists, rounding, XML parsing with XSLT, and a socket reachability
 * check. The file, unpack, XML and transform helpers log failures through the main logger and
 * return false, empty or null instead of throwing, so callers must check those results. Date
 * conversions all use the system default time zone. The only changing shared state is loopFlag,
 * read and written through its static accessors.
 */
package shop.func;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Level;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.jdom2.transform.JDOMSource;

import app.AppLogger;

/** Shared helpers: files, dates, text lists, numbers, XML and sockets. */
public final class MyShop {
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // flags that callers read in their loops: the loop flag stays 0, the check flag non-zero
    private static int loopFlag = 0;
    private static final int CHECK_FLAG = 1;

    private MyShop() {
    }

    public static int loopFlag() {
        return loopFlag;
    }

    public static void setLoopFlag(int value) {
        loopFlag = value;
    }

    public static int checkFlag() {
        return CHECK_FLAG;
    }

    /**
     * Deletes only regular files matching the glob directly in the directory; subdirectories are
     * left alone and a missing directory is ignored. An IO failure ends the loop and is logged, so
     * the files after it stay.
     */
    public static void cleanDirectory(String directory, String glob) {
        Path dir = Paths.get(directory);
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, glob)) {
            for (Path file : files) {
                if (Files.isRegularFile(file)) {
                    Files.deleteIfExists(file);
                }
            }
        } catch (IOException e) {
            AppLogger.LOGGER_MAIN.write(Level.WARNING, "cannot clean " + directory + ": " + e.getMessage());
        }
    }

    public static void initDirectory(String directory) {
        // The glob "*" matches every name, so every plain file in the directory is removed.
        cleanDirectory(directory, "*");
    }

    public static byte[] readAllBytes(InputStream stream) throws IOException {
        // The stream is closed after reading, so the caller must not use it again.
        try (InputStream in = stream) {
            return in.readAllBytes();
        }
    }

    public static boolean writeFile(String fileName, String content) {
        Path path = Paths.get(fileName);
        try {
            // Missing parent directories are created first; a bare file name has no parent and is
            // written to the working directory.
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            // An existing file is overwritten.
            Files.writeString(path, content, StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            AppLogger.LOGGER_MAIN.write(Level.SEVERE, "cannot write " + fileName + ": " + e.getMessage());
            return false;
        }
    }

    public static void logMessage(String message) {
        AppLogger.LOGGER_MAIN.write(Level.INFO, message);
    }

    public static byte[] unpack(byte[] data) {
        // The first two bytes 0x1f 0x8b mark gzip data, and anything else is read as zlib deflate
        // data. A failure returns an empty array, so an empty result means either empty input or
        // unreadable data.
        boolean gzip = data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b;
        try (InputStream in = gzip ? new GZIPInputStream(new ByteArrayInputStream(data))
                : new InflaterInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        } catch (IOException e) {
            AppLogger.LOGGER_MAIN.write(Level.WARNING, "cannot unpack data: " + e.getMessage());
            return new byte[0];
        }
    }

    public static long toEpochMillis(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public static LocalDateTime toDateTime(long epochMillis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneId.systemDefault());
    }

    public static long toDateKey(LocalDateTime time) {
        // The key is local midnight of the day in epoch milliseconds, so every time within one day
        // gives the same key.
        return toEpochMillis(time.truncatedTo(ChronoUnit.DAYS));
    }

    public static Timestamp toDbValue(LocalDateTime time) {
        return Timestamp.valueOf(time);
    }

    public static Long between(LocalDateTime from, LocalDateTime to, ChronoUnit unit) {
        // Counts whole units and truncates, so 10:00 to 11:59 in HOURS gives 1; a 'to' earlier
        // than 'from' gives a negative count.
        return unit.between(from, to);
    }

    public static Double ratePerPeriod(LocalDateTime from, LocalDateTime to, Long change) {
        if (from == null || to == null || change == null) {
            return 0.0;
        }
        long seconds = Duration.between(from, to).getSeconds();
        // Scales the change to one hour: 50 over 1800 seconds gives 100.0. Missing input or a span
        // of zero or negative seconds gives 0.0 instead of dividing by zero.
        return seconds <= 0 ? 0.0 : change * 3600.0 / seconds;
    }

    public static LocalDateTime parseDateTime(String text) {
        // A T separator becomes a space. Text longer than 19 characters is cut after the seconds,
        // which drops fractions or a zone, and 16-character text without seconds gets ":00". Other
        // lengths reach the parser unchanged and throw unless they fit yyyy-MM-dd HH:mm:ss; null
        // text throws.
        String t = text.trim().replace('T', ' ');
        if (t.length() > 19) {
            t = t.substring(0, 19);
        } else if (t.length() == 16) {
            t = t + ":00";
        }
        return LocalDateTime.parse(t, DATE_TIME);
    }

    public static long parseTime(String text) {
        return toEpochMillis(parseDateTime(text));
    }

    public static long parseTimestamp(String text) {
        return parseTime(text);
    }

    public static LocalDate parseDate(String text) {
        // Null or blank text means today. Longer text is cut to its first ten characters so a
        // date-time string gives its date part, which must be ISO yyyy-MM-dd.
        if (text == null || text.isBlank()) {
            return LocalDate.now();
        }
        String t = text.trim();
        return LocalDate.parse(t.length() > 10 ? t.substring(0, 10) : t);
    }

    public static LocalDate parseDate(String text, String pattern) {
        if (text == null || text.isBlank()) {
            return LocalDate.now();
        }
        return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern));
    }

    public static LocalDate toDate(String text) {
        // Text of 16 or more characters is read as a date-time and reduced to its date. Shorter
        // text goes to parseDate, so null or blank text gives today.
        return text != null && text.trim().length() >= 16 ? parseDateTime(text).toLocalDate() : parseDate(text);
    }

    public static String formatDateTime(LocalDateTime time) {
        return time.format(DATE_TIME);
    }

    public static String format(LocalDateTime time) {
        return formatDateTime(time.withNano(0));
    }

    public static String formatElapsed(long startMillis, double slowSeconds) {
        // Measured from the caller's start time in epoch milliseconds: 2500 ms with slowSeconds 2
        // gives "2.5 s (slow)".
        double seconds = (System.currentTimeMillis() - startMillis) / 1000.0;
        String text = String.format(Locale.US, "%.1f s", seconds);
        return seconds >= slowSeconds ? text + " (slow)" : text;
    }

    public static void pause(Integer seconds) {
        try {
            // A null argument throws when it is unboxed. An interrupt ends the pause early and the
            // interrupt flag is set again so the caller's thread still sees it.
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Gives the server the given seconds to apply a change before the caller reloads. */
    public static void markChanged(Integer seconds) {
        pause(seconds);
    }

    public static String subString(String text, int length) {
        // Null text or a length of zero or less gives an empty string, never null.
        if (text == null || length <= 0) {
            return "";
        }
        return text.length() > length ? text.substring(0, length) : text;
    }

    public static boolean containsAny(String text, String[] parts) {
        for (String part : parts) {
            // Null and empty parts are skipped, since every string contains the empty string; the
            // text itself must not be null.
            if (part != null && !part.isEmpty() && text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    public static String displayName(String name) {
        // Underscores become spaces and runs of blanks collapse before only the first letter is
        // raised, so "order__total" gives "Order total"; the rest keeps its case.
        String text = name == null ? "" : name.replace('_', ' ').replaceAll("\\s+", " ").trim();
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static ArrayList<String> splitList(String text) {
        // Commas, semicolons and line breaks split items here, while splitValues splits on blanks
        // and commas.
        return split(text, "[,;\\r\\n]+");
    }

    public static ArrayList<String> splitValues(String text) {
        return split(text, "[\\s,]+");
    }

    public static ArrayList<String> toList(String text) {
        return toList(text, ",");
    }

    public static ArrayList<String> toList(String text, String separator) {
        // The separator is quoted so characters such as "." or "|" are matched literally, not as
        // regex.
        return split(text, Pattern.quote(separator));
    }

    /**
     * Null gives an empty list. Blank items, such as those between two separators, are dropped and
     * the rest are trimmed, so "a,,b" gives [a, b].
     */
    private static ArrayList<String> split(String text, String regex) {
        ArrayList<String> items = new ArrayList<>();
        if (text == null) {
            return items;
        }
        for (String item : text.split(regex)) {
            if (!item.isBlank()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    public static Double round(double value, int decimals) {
        double factor = Math.pow(10, decimals);
        // Scales by 10 to the power of decimals and rounds to the nearest long: 1.2345 with 2
        // gives 123.45, then 123, then 1.23. Negative decimals round to tens, hundreds and so on.
        return Math.round(value * factor) / factor;
    }

    public static String formatDecimal(double value, int decimals) {
        // Fixed decimals with space grouping: 1234.5 with 2 gives "1 234.50", and with 0 gives "1
        // 234".
        return FormatUtil.pattern(value, decimals > 0 ? "#,##0." + "0".repeat(decimals) : "#,##0");
    }

    public static Document parseXml(String xml) {
        try {
            SAXBuilder builder = new SAXBuilder();
            // DOCTYPE declarations are refused and entities are not expanded, so a document that
            // declares a DTD fails to parse and null is returned.
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            builder.setExpandEntities(false);
            return builder.build(new StringReader(xml));
        } catch (Exception e) {
            AppLogger.LOGGER_MAIN.write(Level.WARNING, "cannot parse XML: " + e.getMessage());
            return null;
        }
    }

    public static String transform(Document document, InputStream styleSheet) {
        // Missing input gives an empty string, the same result as a failed transform.
        if (document == null || styleSheet == null) {
            return "";
        }
        // Once both inputs are present, the style sheet stream is closed here, also when the
        // transform fails.
        try (InputStream in = styleSheet) {
            Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(in));
            StringWriter out = new StringWriter();
            transformer.transform(new JDOMSource(document), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            AppLogger.LOGGER_MAIN.write(Level.SEVERE, "XSLT transform failed: " + e.getMessage());
            return "";
        }
    }

    public static boolean checkSocket(String host, int port, int timeoutMillis) {
        try (Socket socket = new Socket()) {
            // Only checks that a TCP connection opens within the timeout and then closes it at
            // once. An unknown host or a port outside 0 to 65535 also gives false.
            socket.connect(new InetSocketAddress(host, port), timeoutMillis);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
