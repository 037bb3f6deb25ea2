/*
 * Parses a date-time string by trying the console formatter first, then three fixed patterns in
 * order.
 */
package unnamed;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;

import app.Startup;

/** Reads a date and time as the console or a backup server writes it. */
public final class DateParser {
    /**
     * An ISO-like pattern with optional seconds and six fraction digits, then month-first patterns
     * with four-digit and two-digit years.
     */
    private static final List<DateTimeFormatter> FORMATS = List.of(
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm[:ss][.SSSSSS]"),
            DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm[:ss]"),
            DateTimeFormatter.ofPattern("MM/dd/yy HH:mm[:ss]"));

    private DateParser() {
    }

    /** Tries the console's own format first; fails with the error of that format. */
    public static LocalDateTime parse(String text) {
        // Null reads as empty, and surrounding spaces are trimmed before any format is tried.
        String value = text == null ? "" : text.trim();
        try {
            return LocalDateTime.parse(value, Startup.dateTimeFormatter);
        } catch (DateTimeParseException first) {
            // The first pattern that parses the whole text wins, so the order matters when several
            // could match.
            for (DateTimeFormatter format : FORMATS) {
                try {
                    return LocalDateTime.parse(value, format);
                } catch (DateTimeParseException e) {
                    // next format
                }
            }
            throw first;
        }
    }
}
