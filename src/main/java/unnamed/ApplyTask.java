/*
 * fetch() reads the drive's current state, asks to toggle it, and saves the opposite on-line value
 * through the session.
 */
package unnamed;

import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

// Takes a drive off line or brings it on line again, after the user confirmed.
class ApplyTask {
    private final Session2 service;
    private final TObject drive;

    ApplyTask(Session2 service, TObject drive) {
        this.service = service;
        this.drive = drive;
    }

    TResult fetch() throws ServiceException {
        String library = drive.get("LIBRARY_NAME");
        String name = drive.get("DRIVE_NAME");
        // Any ON_LINE value starting with Y, in any case, counts as on line.
        boolean online = drive.get("ON_LINE").toUpperCase().startsWith("Y");
        if (!Widgets.confirm((online ? "Take drive " : "Bring drive ") + name + " of " + library
                + (online ? " off line?" : " on line?"))) {
            // A declined prompt returns a failed result naming the unchanged state instead of
            // throwing, so the caller handles it like a server reply.
            TResult unchanged = new TResult();
            unchanged.failWith("Drive " + name + " is left " + (online ? "on line." : "off line."));
            return unchanged;
        }
        // The new value is the opposite state: "no" for a drive that is on line, "yes" for one
        // that is off line.
        return service.saveItem(library, "", name, online ? "no" : "yes");
    }
}
