/*
 * Puts the menu session in the device class mode and keeps the last list read in result. read()
 * replaces that list on each call; if a read fails, the old rows stay after the error is shown.
 * Handler opens a DatabaseForm for one class and, when the form reports a save, refreshes the menu
 * later on the UI thread.
 */
package unnamed;

import org.eclipse.swt.widgets.Display;

import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/** Host of a server's device class table: the classes, read on each read of the table, and the editor of a class. */
class EditorContext {
    TResult result = new TResult();
    final Handler handler;

    EditorContext(TreeMenuPage menu) {
        menu.session.setMode(Mode.DEVCLASSES);
        handler = new Handler(menu);
    }

    // read afresh: the rows are the page's own (the cache keeps a copy), the table adds a column to them
    void read() {
        try {
            // If the read throws, result is left unchanged, so the table shows the previous rows.
            result = handler.menu.session.listEntries(false);
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
    }

    // changes a class in its form (DatabaseForm: the fields of its device type)
    static final class Handler {
        private final TreeMenuPage menu;

        Handler(TreeMenuPage menu) {
            this.menu = menu;
        }

        void edit(TObject deviceClass) {
            try {
                if (new DatabaseForm(menu.session, deviceClass).openDialog())
                    Display.getCurrent().asyncExec(menu::refresh);
            } catch (ServiceException e) {
                Widgets.showError(e.getMessage());
            }
        }
    }
}
