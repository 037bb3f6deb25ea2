/*
 * Holds a trimmed table name, with null turned into an empty name. select() does no check of its
 * own, so isValid has to be asked first.
 */
package unnamed;

/** Checks the name of a server's SQL table before its rows are read, and gives the select that reads them. */
class ExportChecker {
    private final String table;

    ExportChecker(String table) {
        this.table = table == null ? "" : table.trim();
    }

    // a plain table name: nothing else can be slipped into the select
    boolean isValid() {
        // e.g. SUMMARY and _x1 pass, while 1a, a.b, "a b" and the empty name fail.
        return table.matches("[A-Za-z_][A-Za-z0-9_]*");
    }

    String select() {
        return "select * from " + table;
    }
}
