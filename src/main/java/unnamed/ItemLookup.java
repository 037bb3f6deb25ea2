/*
 * Asks for a text, prefilled with the given name, queries the session with it, and reports how
 * many entries mention it.
 */
package unnamed;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

import shop.Widgets;

import tobject.TResult;

/** Looks entries of the server's current list up afresh by a text the user gives and tells what the server has. */
class ItemLookup {
    private final Session2 session;
    private final String name;

    ItemLookup(Session2 session, String name) {
        this.session = session;
        this.name = name;
    }

    // true when the server has matching entries (the list then shows them as read now)
    boolean lookup() {
        InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(), "Look up entries",
                "Entries on " + session.getName() + " that mention", name, null);
        // Cancel or a blank text returns false without querying.
        if (dialog.open() != Window.OK || dialog.getValue().isBlank()) {
            return false;
        }
        try {
            TResult rows = session.query(dialog.getValue().trim());
            if (rows.isEmpty()) {
                Widgets.showInfo("The server has no entry that mentions " + dialog.getValue().trim() + ".");
                return false;
            }
            Widgets.showInfo(rows.size() + " entries mention " + dialog.getValue().trim() + ".");
            return true;
        } catch (ServiceException e) {
            // On a failed query, the result is whatever showError returns.
            return Widgets.showError(e.getMessage());
        }
    }
}
