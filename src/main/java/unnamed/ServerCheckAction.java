/*
 * Asks the user to confirm, then sends one define drive command with autodetected serial and
 * element address, and drops the cached drive list. execute() returns false on refusal and true
 * after success; a server failure propagates as ServiceException before the refresh.
 */
package unnamed;

import shop.Widgets;

// Defines a drive that the library has and the server does not know yet; the server reads its serial
// number and element address from the device.
class ServerCheckAction {
    private final Session2 target;
    private final String library;
    private final String drive;

    ServerCheckAction(Session2 target, String library, String state, String drive) {
        this.target = target;
        this.library = library;
        this.drive = drive;
    }

    boolean execute() throws ServiceException {
        if (!Widgets.confirm("Define drive " + drive + " in library " + library + "?"))
            return false;
        target.ask("define drive " + library + " " + drive + " serial=autodetect element=autodetect");
        target.refresh(Mode.DRIVES);
        return true;
    }
}
