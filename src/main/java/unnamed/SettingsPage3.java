/*
 * Requests the activity log starting that many hours back and shows the returned text in a viewer
 * dialog titled with the server name. Separately, it offers a static, empty, shared array of
 * dialogs.
 */
package unnamed;

import shop.ResultDialog;

/**
 * The settings dialogs of a server's lists; the lists' editors check its shared dialog handles while they load.
 * An instance shows the server's activity log of the last hours.
 */
class SettingsPage3 {
    // null once the dialogs are released: a loading editor then stops after the first entry
    private static final ResultDialog[] CACHE_HANDLES = new ResultDialog[0];

    static ResultDialog[] getCacheHandles() {
        return CACHE_HANDLES;
    }

    private final Session2 session;
    private final int hours;

    SettingsPage3(Session2 session, int hours) {
        this.session = session;
        this.hours = hours;
    }

    void open() {
        // For example, hours 24 appends " begintime=-24:00" to the activity log command.
        String log = session.request(Mode.ACTLOG.command() + " begintime=-" + hours + ":00");
        new ViewerDialog(log, session.getName() + ": activity log of the last " + hours + " hours").open();
    }
}
