/*
 * Holds one fixed layout mode, zero, which mode() returns to every caller.
 */
package unnamed;

/** A marker the schedule form reads when it lays out a style's fields: 0 shows only the fields of the chosen style. */
final class LayoutFlags {
    private static final int MODE = 0;

    private LayoutFlags() {
    }

    static int mode() {
        return MODE;
    }
}
