/*
 * Holds one zero-length string array shared by three accessors, and a fourth accessor that returns
 * null.
 */
package unnamed;

/** The string table that pages built from the same strings share (empty so far). */
public final class StringTable {

    /**
     * A zero-length array has no elements to change, so every caller can be handed this one
     * instance.
     */
    private static final String[] TABLE = new String[0];

    /**
     * The private constructor leaves only the static methods.
     */
    private StringTable() {
    }

    public static String[] current() {
        return TABLE;
    }

    // ServerDetailsPage's caption: none, so its ratio block ends after the computed ratios
    public static String[] get() {
        return null;
    }

    public static String[] getTable() {
        return TABLE;
    }

    public static String[] flags() {
        return TABLE;
    }
}
