/*
 * Prompts for a device name, sends one define path command from the server to the drive, then
 * refreshes the paths list.
 */
package unnamed;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

// Defines the path from the server to a drive; the user gives the drive's device name on the server's host.
class ConnectionCheckAction {
    private final Session2 target;
    private final String library;
    private final String drive;

    ConnectionCheckAction(Session2 target, String library, String state, String drive) {
        this.target = target;
        this.library = library;
        this.drive = drive;
    }

    boolean execute() throws ServiceException {
        InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(), "Path to drive " + drive,
                "Device name of drive " + drive + " on the host of " + target.getName(), "",
                text -> text.isBlank() ? "the device name is needed" : null);
        if (dialog.open() != Window.OK)
            return false;
        // With server S, drive D1, library L1 and device X, the command reads define path S D1
        // srctype=server desttype=drive library=L1 device=X. A failing ask throws before the
        // refresh.
        target.ask("define path " + target.getName() + " " + drive + " srctype=server desttype=drive library="
                + library + " device=" + dialog.getValue().trim());
        target.refresh(Mode.PATHS);
        return true;
    }
}
