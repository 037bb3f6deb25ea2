/*
 * Asks for the pool when none was given, then for the volume name, sends "define volume <pool>
 * <volume>" and refreshes the volume view. A cancelled or empty answer stops it with false, and
 * nothing is sent.
 */
package unnamed;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

// Defines a new volume in a storage pool; the user names the volume (and the pool when none is given).
class FetchCommand {
    private final Session2 service;
    private final String pool;

    FetchCommand(Session2 service, String pool) {
        this.service = service;
        // A null or blank pool becomes empty, so execute asks the user for a pool.
        this.pool = pool == null ? "" : pool.trim();
    }

    // true when the volume was defined
    boolean execute() throws ServiceException {
        String target = pool.isEmpty() ? ask("Storage pool of the new volume", "") : pool;
        if (target.isEmpty())
            return false;
        String volume = ask("Name of the new volume in " + target, "");
        if (volume.isEmpty())
            return false;
        service.ask("define volume " + target + " " + volume);
        service.refresh(Mode.VOLUMES);
        return true;
    }

    private static String ask(String message, String value) {
        InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(), "New volume", message, value,
                text -> text.isBlank() || text.trim().contains(" ") ? "one name without blanks" : null);
        // Cancel yields an empty text, which execute treats as a stop.
        return dialog.open() == Window.OK ? dialog.getValue().trim() : "";
    }
}
