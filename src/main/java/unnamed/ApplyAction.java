/*
 * Lets the user run one server command on the entry selected in a page. The default command is the
 * session mode's remove command for that entry, and the user may edit it first. After the command
 * runs, the mode's list is refreshed and the reply's messages are shown. run() and execute()
 * report the same outcome in two forms.
 */
package unnamed;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;

import shop.BasePage;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/**
 * Runs an administrative command on the entry a page has selected: the user sees and may change the command
 * first (by default the command that removes the entry from the page's list).
 */
class ApplyAction {
    private final Session2 session;
    private final BasePage page;

    ApplyAction(Session2 session, BasePage page) {
        this.session = session;
        this.page = page;
    }

    /** The first row of the reply, empty if the user cancelled or the command failed. */
    TObject run() {
        TResult reply = apply();
        // No selection, a cancel, a failure, or an empty reply all give an empty object.
        return reply == null || reply.isEmpty() ? new TObject() : reply.first();
    }

    boolean execute() {
        // True whenever the command ran, even if the reply has no rows.
        return apply() != null;
    }

    private TResult apply() {
        TObject row = page.getSelectedObject();
        if (row.isEmpty())
            return null;
        Mode list = session.getMode();
        // A file-space row is named "NODE" followed by the space and its FILESPACE_NAME passed
        // through NodeDialog.arg; any other row is named by its first column's value.
        String name = row.hasKey("FILESPACE_NAME") ? row.get("NODE_NAME") + " " + NodeDialog.arg(row.get("FILESPACE_NAME"))
                : row.iterator().next().getValue().stringValue;
        String command = list.removeCommand(name);
        InputDialog ask = new InputDialog(page.getShell(), "Command", "Command to run on " + session.getName(),
                command == null ? "" : command, null);
        // A cancel or a blank command ends the action without calling the server.
        if (ask.open() != Window.OK || ask.getValue().isBlank())
            return null;
        try {
            TResult reply = session.findResult(ask.getValue().trim());
            // Refreshes the mode read before the command ran, so the page's own list reloads.
            session.refresh(list);
            Widgets.showInfo(reply.joinMessages().isEmpty() ? "Done." : reply.joinMessages());
            return reply;
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return null;
        }
    }
}
