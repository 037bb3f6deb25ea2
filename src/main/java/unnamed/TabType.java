/*
 * Lists the kinds of tab the program can open.
 */
package unnamed;

public enum TabType {
    TSMLIST, TSM, DASHBOARD, ACTLOG, SESSIONS, CONSOLE,
    // the administrator's pages: console users and what they may see
    ADMIN
}
