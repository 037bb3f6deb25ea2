/*
 * Hands every caller the same empty column array through getColumns.
 */
package unnamed;

/** Column names that the summary pages share (none so far). */
final class DataSet {

    private static final String[] COLUMNS = new String[0];

    private DataSet() {
    }

    static String[] getColumns() {
        return COLUMNS;
    }
}
