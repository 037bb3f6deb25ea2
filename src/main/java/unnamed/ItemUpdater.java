package unnamed;

import org.eclipse.jface.window.Window;

import shop.Widgets;

import tobject.TObject;

/**
 * Edits the properties that the console keeps for an entry of the server (ItemPropertiesPage).
 */
class ItemUpdater {
    private final Session2 session;
    private final TObject item;

    ItemUpdater(Session2 session, TObject item) {
        this.session = session;
        this.item = item;
    }

    // true when the properties were saved
    boolean update() {
        BranchHandler.use(session);
        try {
            return new ItemPropertiesPage(session, item).open() == Window.OK;
        } catch (ServiceException e) {
            return Widgets.showError(e.getMessage());
        }
    }
}
