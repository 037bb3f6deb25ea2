/*
 * Asks the user for a name, looks it up with session.find and keeps the match for getSettings.
 * isAvailable returns true only when a match was found.
 */
package unnamed;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

import shop.Widgets;

import tobject.TObject;

/** Finds an entry of the server's current list by the name the user gives, for a page to select it. */
class ConfigReader {
    private final Session2 session;
    private TObject found = new TObject();

    ConfigReader(Session2 session) {
        this.session = session;
    }

    boolean isAvailable() {
        InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(), "Find entry",
                "Name of the entry on " + session.getName(), "", null);
        // Cancel or a blank name returns false without asking the server.
        if (dialog.open() != Window.OK || dialog.getValue().isBlank()) {
            return false;
        }
        try {
            found = session.find(dialog.getValue().trim());
        } catch (ServiceException e) {
            return Widgets.showError(e.getMessage());
        }
        if (found.isEmpty()) {
            Widgets.showInfo("The server has no entry " + dialog.getValue().trim() + ".");
            return false;
        }
        // Only a match refreshes the session's current list.
        session.refresh(session.getMode());
        return true;
    }

    TObject getSettings() {
        // Empty until a find succeeds; a find that throws keeps the previous value.
        return found;
    }
}
