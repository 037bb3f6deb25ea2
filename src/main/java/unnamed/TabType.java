package unnamed;

/** The kinds of tab of the console's tab folder. */
public enum TabType {
    TSMLIST, TSM, DASHBOARD, ACTLOG, SESSIONS, CONSOLE,
    // the administrator's pages: console users and what they may see
    ADMIN
}
