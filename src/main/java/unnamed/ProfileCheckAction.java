/*
 * Asks the user to confirm, then tells the server to autodetect a drive's serial number and
 * element, and refreshes the session's drive list.
 */
package unnamed;

import shop.Widgets;

import tobject.TObject;

// Reads a drive's serial number and element address from the device again and keeps them on the server.
class ProfileCheckAction {
    private final Session2 target;
    private final TObject drive;

    ProfileCheckAction(Session2 target, TObject drive) {
        this.target = target;
        this.drive = drive;
    }

    // true when the server took over the device's values
    boolean execute() throws ServiceException {
        String library = drive.get("LIBRARY_NAME");
        String name = drive.get("DRIVE_NAME");
        // Declining sends no command and returns false.
        if (!Widgets.confirm("Read serial number and element of drive " + name + " from the device again?"))
            return false;
        // A failing command throws before the refresh, so the drive list is not read again.
        target.ask("update drive " + library + " " + name + " serial=autodetect element=autodetect");
        target.refresh(Mode.DRIVES);
        return true;
    }
}
