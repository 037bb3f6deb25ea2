/*
 * Changes a volume's access. execute() shows a question dialog with one button per access mode
 * plus Cancel. It sends update volume with the mode chosen and asks the session to refresh the
 * volume list.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import tobject.TObject;

// Changes the access mode of a volume; the user picks the new mode.
class StoreCommand {
    /**
     * LABELS and MODES share indexes, and the extra last label, Cancel, has index 3, which equals
     * MODES.length.
     */
    private static final String[] LABELS = {"Read/write", "Read-only", "Unavailable", "Cancel"};
    private static final String[] MODES = {"readwrite", "readonly", "unavailable"};
    private final Session2 service;
    private final TObject volume;

    StoreCommand(Session2 service, TObject volume) {
        this.service = service;
        this.volume = volume;
    }

    /**
     * Must run on the UI thread, since Display.getCurrent() is null elsewhere. A volume without a
     * name returns false before any dialog appears.
     */
    boolean execute() throws ServiceException {
        String name = volume.get("VOLUME_NAME");
        if (name.isEmpty())
            return false;
        int choice = new MessageDialog(Display.getCurrent().getActiveShell(), "Volume " + name, null,
                "Access of volume " + name + " (now " + volume.get("ACCESS") + "):", MessageDialog.QUESTION, LABELS, 0)
                .open();
        // Cancel gives index 3 and closing the dialog gives a negative code, and both return false
        // without a command.
        if (choice < 0 || choice >= MODES.length)
            return false;
        // A ServiceException from ask leaves the method before the refresh, so the volume list is
        // only refreshed after a successful update.
        service.ask("update volume " + name + " access=" + MODES[choice]);
        service.refresh(Mode.VOLUMES);
        return true;
    }
}
