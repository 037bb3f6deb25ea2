/*
 * Holds one static array shared by all callers; the getter returns the very array the setter
 * stored.
 */
package unnamed;

// A shared string table that the detail pages may swap (kept null until one sets it).
class AppWindow {
    private static String[] stringTable;

    static String[] getStringTable() {
        return stringTable;
    }

    static void setStringTable(String[] table) {
        stringTable = table;
    }
}
