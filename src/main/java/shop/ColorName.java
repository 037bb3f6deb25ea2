/*
 * Defines a fixed palette of RGB triples and turns them into SWT colours on demand. Each constant
 * keeps only its RGB value. getColor and its aliases color, toColor and get build a new Color on
 * the calling thread's current Display on every call. fromRgb does the same for any triple, so all
 * of these must run on the UI thread.
 */
package shop;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public enum ColorName {
    BLACK(0, 0, 0),
    WHITE(255, 255, 255),
    RED(204, 0, 0),
    REALRED(255, 0, 0),
    GREEN(0, 170, 0),
    DARKGREEN(0, 100, 0),
    CLOVERGREEN(56, 142, 60),
    BLUE(0, 102, 204),
    BLUE2(41, 128, 185),
    BLUE_LIGHT(214, 234, 248),
    OCEAN(0, 119, 190),
    YELLOW(255, 255, 153),
    YELLOW2(255, 235, 59),
    TAG_ORANGE(255, 152, 0),
    LIGHTGRAY(211, 211, 211),
    LIGHTGRAYTREE(238, 238, 238),
    LIGHTBGR(250, 250, 250),
    HEADERBG(44, 62, 80),
    LOGINBACKGROUND(236, 240, 241);

    /**
     * Kept as RGB rather than Color, because an RGB is plain data and needs no Display when the
     * enum constants are created.
     */
    private final RGB rgb;

    ColorName(int red, int green, int blue) {
        rgb = new RGB(red, green, blue);
    }

    public static Color fromRgb(int red, int green, int blue) {
        return new Color(Display.getCurrent(), red, green, blue);
    }

    public Color getColor() {
        return new Color(Display.getCurrent(), rgb);
    }

    public Color color() {
        return getColor();
    }

    public Color toColor() {
        return getColor();
    }

    public Color get() {
        return getColor();
    }
}
