/*
 * Removes the rows picked on a page from the server, asking once for all of them. The row names
 * are joined into a single confirmation text, and the same names are then removed one at a time in
 * page order. The first ServiceException ends the loop and is shown to the user.
 */
package unnamed;

import shop.BasePage;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/** Asks whether to remove the entries picked in a page (administrators, ...) and removes them from the server. */
class ActionTask {
    private final Session2 session;
    private final BasePage page;

    ActionTask(Session2 session, BasePage page) {
        this.session = session;
        this.page = page;
    }

    boolean run() {
        TResult picked = page.getData();
        if (picked.isEmpty())
            return false;
        StringBuilder names = new StringBuilder();
        for (TObject row : picked)
            names.append(names.isEmpty() ? "" : ", ").append(name(row));
        if (!Widgets.confirm("Remove", "Remove " + names + " from " + session.getName() + "?"))
            return false;
        boolean removed = false;
        try {
            for (TObject row : picked) {
                session.remove(name(row));
                // Set after each successful removal, so if a later name fails the method still
                // returns true for the names already removed.
                removed = true;
            }
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
        return removed;
    }

    private static String name(TObject row) {
        // The name is the first column's value, trimmed; an empty row gives an empty name.
        return row.isEmpty() ? "" : row.iterator().next().getValue().stringValue.trim();
    }
}
