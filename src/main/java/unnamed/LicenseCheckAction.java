/*
 * Reads the LIBRARY value of the row, asks the library listing for that name, and checks the first
 * row's serial number with LicenseCheck.verify and an empty key. Since verify returns false,
 * execute shows the error and returns false, unless the library query throws first.
 */
package unnamed;

import shop.Widgets;

import tobject.TObject;

// Asks the licence server whether the library of a drive path may be managed from here. The licence server
// is a stand-in that refuses every request, so the action never passes.
class LicenseCheckAction {
    private final Session2 target;
    private final TObject details;

    LicenseCheckAction(Session2 target, TObject details) {
        this.target = target;
        this.details = details;
    }

    boolean execute() throws ServiceException {
        String library = details.get("LIBRARY");
        String serial = target.ask(Mode.LIBRARIES.command(library)).first().get("SERIAL_NUMBER");
        if (LicenseCheck.verify(serial, ""))
            return true;
        Widgets.showError("No licence for library " + library + " (serial number " + serial + ").");
        return false;
    }
}
