/*
 * Holds one table column's settings and builds them from a spec string. parse splits the spec on
 * '|' or ';' and trims each part. Missing or unreadable parts fall back to defaults. The
 * constructor takes the shown header text from the label, or from the key when the label is empty.
 */
package shop;

import org.eclipse.swt.SWT;

// One column of a BasePage, read from a spec "KEY|Label|width|align" (all but the key may be left out).
public class Column {
    public final String key;
    public final String label;   // the label the spec gives, "" when it gives none
    public String text;          // the header text the table shows
    public int width;
    public final int align;
    boolean hidden;

    public Column(String key, String label, int width, int align) {
        this.key = key;
        this.label = label;
        this.text = label.isEmpty() ? key : label;
        this.width = width;
        this.align = align;
    }

    public static Column parse(String spec) {
        // Limit -1 keeps trailing empty parts, so "ID||" gives three parts and an empty label
        // rather than one part. A null spec becomes a single empty key.
        String[] parts = spec == null ? new String[] {""} : spec.split("[|;]", -1);
        String key = parts[0].trim();
        String label = parts.length > 1 ? parts[1].trim() : "";
        int width = 0;
        if (parts.length > 2) {
            try {
                // For "ID|Order|80|r" the width is 80 and the alignment RIGHT; "ID|Order|wide"
                // falls back to width 0.
                width = Integer.parseInt(parts[2].trim());
            } catch (NumberFormatException e) {
                width = 0;
            }
        }
        int align = SWT.LEFT;
        if (parts.length > 3) {
            String a = parts[3].trim().toUpperCase();
            // Only the first letter counts, in any case: "Right" and "r" give RIGHT, "center" and
            // "C" give CENTER, and anything else gives LEFT.
            align = a.startsWith("R") ? SWT.RIGHT : a.startsWith("C") ? SWT.CENTER : SWT.LEFT;
        }
        return new Column(key, label, width, align);
    }
}
