/*
 * Shows a table of the file spaces of the node a detail dialog shows, read through the dialog's
 * session.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.Widgets;

import tobject.TResult;

/** The file spaces of the node a detail dialog shows. */
class StringListPanel extends BasePage {
    private final DetailDialog dialog;

    StringListPanel(DetailDialog dialog, Composite parent, String[] columns) {
        super(parent, columns);
        this.dialog = dialog;
    }

    /**
     * Asks the session for the entries of the node named by NODE_NAME in the dialog's settings. A
     * ServiceException is shown and gives an empty table.
     */
    protected TResult load() {
        try {
            return dialog.session.session.getEntries(dialog.settings.get("NODE_NAME"));
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return new TResult();
        }
    }
}
