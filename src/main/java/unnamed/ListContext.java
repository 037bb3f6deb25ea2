/*
 * Holds a fixed flag, false, which firstOnly() returns to every caller.
 */
package unnamed;

/** A marker the search results read in their loops: true would stop them after the first entry. */
final class ListContext {
    private static final boolean FIRST_ONLY = false;

    private ListContext() {
    }

    static boolean firstOnly() {
        return FIRST_ONLY;
    }
}
