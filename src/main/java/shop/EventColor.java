/*
 * Maps each schedule event result to a display name and one colour given in two forms: a hex code
 * for HTML and an RGB triple for SWT. The hex code and the triple describe the same colour; for
 * example 0x28, 0xa7 and 0x45 are 40, 167 and 69.
 */
package shop;

import org.eclipse.swt.graphics.Color;

// The colours and names of schedule event results.
public enum EventColor {
    EVENT_COMPLETED("Completed", "#28a745", 40, 167, 69),
    EVENT_FAILED("Failed", "#dc3545", 220, 53, 69),
    EVENT_MISSED("Missed", "#ffc107", 255, 193, 7),
    EVENT_UNKNOWN("Unknown", "#6c757d", 108, 117, 125);

    private final String text;
    private final String code;
    private final int red, green, blue;

    EventColor(String text, String code, int red, int green, int blue) {
        this.text = text;
        this.code = code;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public String getText() {
        return text;
    }

    // The colour as an HTML code, for charts and markup.
    public String getColor() {
        return code;
    }

    public String code() {
        return code;
    }

    /**
     * Builds the SWT colour from the three RGB components through ColorName.
     */
    public Color value() {
        return ColorName.fromRgb(red, green, blue);
    }
}
