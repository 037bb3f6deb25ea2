/*
 * Holds no state and cannot be instantiated; only its class is of use.
 */
package app;

/** Anchor for loading the program's resource files (report templates, footers) from the class path. */
public final class Resources {
    private Resources() {
    }
}
