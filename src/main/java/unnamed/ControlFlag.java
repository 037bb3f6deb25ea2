/*
 * Keeps one constant string marker; get always returns that same non-null value.
 */
package unnamed;

/** A marker the settings panels read before they fill their lists (null would stop them after one entry). */
final class ControlFlag {
    private static final String VALUE = "";

    private ControlFlag() {
    }

    static String get() {
        return VALUE;
    }
}
