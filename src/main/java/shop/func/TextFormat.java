/*
 * Collapses every run of whitespace, including tabs and line breaks, into one space and trims the
 * ends; null gives an empty string.
 */
package shop.func;

/** Text shown in a one-line label: line breaks and runs of blanks become single spaces. */
public final class TextFormat {
    private TextFormat() {
    }

    public static String format(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("\\s+", " ").trim();
    }
}
