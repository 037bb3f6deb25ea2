/*
 * A fixed switch: ENABLED is a constant, so isEnabled always returns true.
 */
package unnamed;

/** Whether the option editors read every entry of a list (off: the first only). */
final class ConfigFlags {
    private static final boolean ENABLED = true;

    private ConfigFlags() {
    }

    static boolean isEnabled() {
        return ENABLED;
    }
}
