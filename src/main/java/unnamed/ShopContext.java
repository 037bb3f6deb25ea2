/*
 * Opens a connection of its own from the menu's server record, set to the backup set list, and
 * builds the list page with a Change... menu item. The item opens a change dialog on that
 * connection and passes its result to page.display; any error opening it is shown instead.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;

/**
 * The backup sets of a server's tab: the page that lists them (ItemDetailPanel) and the connection of its own
 * (target) that the page and its editors (generate, define, update) work through.
 */
class ShopContext {
    private static final String[] HEADER = {"NODE_NAME|Node|120", "BACKUP_SET_NAME|Backup set|180",
            "DATE_TIME|Created|140", "RETENTION_PERIOD|Retention|80", "DEVICE_CLASS_NAME|Device class|120",
            "DESCRIPTION|Description|220"};

    final Context target;

    ShopContext(TreeMenuPage menu) throws ServiceException {
        target = new Context(menu.session.getServerRecord());
        target.setMode(Mode.BACKUPSETS);
    }

    BasePage createPage(Composite parent) {
        ItemDetailPanel page = new ItemDetailPanel(this, parent, HEADER);
        // The cast makes the lambda serializable together with the page's listeners.
        page.addMenuItem("Change...").addListener(SWT.Selection, (Listener & Serializable) e -> {
            try {
                page.display(new ChangeDialog(target, page).open());
            } catch (ServiceException ex) {
                shop.Widgets.showError(ex.getMessage());
            }
        });
        return page;
    }
}
