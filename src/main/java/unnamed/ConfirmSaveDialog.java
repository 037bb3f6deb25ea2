/*
 * Opens a schedule's SettingsTabPage and reloads the session's schedule list when that page
 * reports a change.
 */
package unnamed;

import tobject.TObject;

/** Opens a client schedule's form (SettingsTabPage) on the schedule; the session's schedules are read afresh after a save. */
class ConfirmSaveDialog {
    // markers the settings pages read while they lay out: 0 keeps the layout of the chosen entry
    private static final int TAB_MODE = 0;
    private static final int FIELD_MODE = 0;

    private final Session2 session;
    private final TObject schedule;

    ConfirmSaveDialog(Session2 session, TObject schedule) {
        this.session = session;
        this.schedule = schedule;
    }

    static int tabMode() {
        return TAB_MODE;
    }

    static int fieldMode() {
        return FIELD_MODE;
    }

    boolean open() {
        // The page gets a new Context built from the server record, a connection separate from
        // session; only session's SCHEDULES list is refreshed after a save.
        boolean changed = new SettingsTabPage(new Context(session.getServerRecord()), schedule).openDialog();
        if (changed)
            session.refresh(Mode.SCHEDULES);
        return changed;
    }
}
