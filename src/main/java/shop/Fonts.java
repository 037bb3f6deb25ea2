/*
 * Names the fonts the screens use, each by family, point height and SWT style.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public enum Fonts {
    BUTTON("Arial", 10, SWT.BOLD),
    CONSOLE1("Courier New", 9, SWT.NORMAL),
    CONSOLE2("Courier New", 10, SWT.NORMAL),
    CONSOLE3("Courier New", 12, SWT.NORMAL),
    LOGIN("Arial", 12, SWT.NORMAL),
    TABBOLD("Arial", 10, SWT.BOLD),
    TAG("Arial", 8, SWT.BOLD),
    TITLE2("Arial", 14, SWT.BOLD),
    TITLE3("Arial", 12, SWT.BOLD),
    TITLESTART("Arial", 22, SWT.BOLD);

    private final String name;
    private final int height;
    private final int style;

    Fonts(String name, int height, int style) {
        this.name = name;
        this.height = height;
        this.style = style;
    }

    /**
     * Creates a new Font on the current display on every call, also when reached through font()
     * and get(). It must run on the UI thread, where Display.getCurrent() is set, and the caller
     * owns the returned resource.
     */
    public Font getFont() {
        return new Font(Display.getCurrent(), name, height, style);
    }

    public Font font() {
        return getFont();
    }

    public Font get() {
        return getFont();
    }
}
