/*
 * Shows, in a bordered table with a checkbox on each row, the client list read through the owner's
 * session.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.ConfigFlag;
import shop.Widgets;

import tobject.TResult;

/** The client nodes of the server with their details; the nodes checked here join the rule being defined. */
class ToolbarPanel extends BasePage {
    private final BasePage2 owner;

    ToolbarPanel(BasePage2 owner, Composite parent, String[] columns, EnumSet<ConfigFlag> flags) {
        super(parent, columns, flags, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
        this.owner = owner;
    }

    @Override
    protected TResult loadResult() {
        // A ServiceException is shown as a message, and the table then gets an empty result.
        try {
            return owner.session.listClients();
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return new TResult();
        }
    }
}
