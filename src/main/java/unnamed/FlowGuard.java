/*
 * Returns one shared empty array, the same instance on every call.
 */
package unnamed;

/** A marker the event page reads before it walks its rows (null would stop the walk after one row). */
final class FlowGuard {
    private static final String[] FLAGS = new String[0];

    private FlowGuard() {
    }

    static String[] flags() {
        return FLAGS;
    }
}
