/*
 * One shared array: getFlags returns the same array last passed to setFlags, null included, and it
 * starts out empty.
 */
package unnamed;

/** Flags the list editors share: null once an editor has reset them. */
final class ConfigUtil {
    private static String[] flags = new String[0];

    private ConfigUtil() {
    }

    static String[] getFlags() {
        return flags;
    }

    static void setFlags(String[] value) {
        flags = value;
    }
}
