/*
 * Browser kinds a session is classified as; OTHER covers the rest.
 */
package app;

/** The web browser a console session runs in, from its user agent. */
public enum Browser {
    OTHER, FIREFOX, CHROME, SAFARI, EDGE
}
