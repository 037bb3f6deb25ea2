/*
 * Opens ItemPropertiesPage on the entry, after BranchHandler.use(session), and reports whether it
 * closed with OK.
 */
package unnamed;

import org.eclipse.jface.window.Window;

import shop.Widgets;

import tobject.TObject;

/** Changes an entry of the server's current list in its form (ItemPropertiesPage, saved with UPDATE). */
class ItemUpdater {
    private final Session2 session;
    private final TObject item;

    ItemUpdater(Session2 session, TObject item) {
        this.session = session;
        this.item = item;
    }

    // true when the server took the change
    boolean update() {
        BranchHandler.use(session);
        try {
            return new ItemPropertiesPage(session, item).open() == Window.OK;
        } catch (ServiceException e) {
            // An error while opening the form is shown, and the result is what showError returns.
            return Widgets.showError(e.getMessage());
        }
    }
}
