/*
 * Takes the rows picked in the page, asks to confirm their deletion, then sends one delete retset
 * per set by its ID. The first ServiceException stops the loop and is shown. The retention set
 * list is refreshed whether or not any delete worked, and open returns true once at least one
 * delete went through.
 */
package unnamed;

import shop.BasePage;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/** Asks whether to delete the retention sets picked in the page and deletes them (DELETE RETSET). */
class RetentionSetConfirmDialog {
    private final Session2 session;
    private final BasePage page;

    RetentionSetConfirmDialog(Session2 session, BasePage page) {
        this.session = session;
        this.page = page;
    }

    boolean open() {
        TResult picked = page.getData();
        // Nothing picked means no dialog and false.
        if (picked.isEmpty() || !Widgets.confirm("Delete retention sets", "Delete " + picked.size()
                + " retention set(s)? The data they keep is no longer retained for them."))
            return false;
        boolean deleted = false;
        try {
            for (TObject set : picked) {
                session.ask("delete retset " + RetentionSetEditDialog.value(set, "ID"));
                deleted = true;
            }
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        } finally {
            session.refresh(Mode.RETENTIONSET);
        }
        return deleted;
    }
}
