/*
 * Operating systems a session is classified as; OTHER covers unmatched ones.
 */
package app;

/** The system a console session's browser runs on, from its user agent. */
public enum Platform {
    OTHER, WINDOWS, LINUX, OSX, TABLET
}
