/*
 * Holds the detailed list of a server's administrative schedules, read with one query command on
 * each reload.
 */
package unnamed;

import shop.Widgets;

import tobject.TResult;

/** Host of a server's administrative schedules: reload() reads them afresh into result. */
class ReportContext {
    private static final String COMMAND = "query schedule type=administrative format=detailed";
    private final Session2 session;
    TResult result = new TResult();

    ReportContext(TreeMenuPage menu) {
        this.session = menu.session;
    }

    // ActionPanel stops after the first row when a flag table is set; there is none
    static String[] getFlags() {
        return null;
    }

    void reload() {
        try {
            result = session.findResult(COMMAND);
        } catch (ServiceException e) {
            // A failed read shows the error and empties result, so old schedules are never shown
            // after it.
            Widgets.showError(e.getMessage());
            result = new TResult();
        }
    }
}
