/*
 * Library models that the library commands tell apart; DetailsDialog picks its move command by
 * them.
 */
package unnamed;

// Tape library models whose command-line tool output differs
public enum DeviceType {
    TS3500,
    TS4500
}
