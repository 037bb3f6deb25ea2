/*
 * Record kinds the store acts on by id; the constants carry no data.
 */
package app;

/** Kinds of records the store deletes, removes or publishes by id. */
public enum EventType {
    REPORT, ACCESSLIST, TAPEHEALTH
}
