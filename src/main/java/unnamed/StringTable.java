package unnamed;

/** The string table that pages built from the same strings share (empty so far). */
public final class StringTable {

    private static final String[] TABLE = new String[0];

    private StringTable() {
    }

    public static String[] current() {
        return TABLE;
    }

    public static String[] get() {
        return TABLE;
    }

    public static String[] getTable() {
        return TABLE;
    }

    public static String[] flags() {
        return TABLE;
    }
}
