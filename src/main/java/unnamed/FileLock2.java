/*
 * Holds one static int array that any code can read or replace. It starts as an empty array, not
 * null.
 */
package unnamed;

/** Flags a record form shares while it is open: null once a form has reset them. */
final class FileLock2 {
    private static int[] flags = new int[0];

    private FileLock2() {
    }

    static int[] getFlags() {
        return flags;
    }

    static void setFlags(int[] value) {
        flags = value;
    }
}
