/*
 * Lets the user change one server option in an input dialog prefilled with its current setting. It
 * sends the new value with setopt over the host's session, shows the server's reply and reloads
 * the host page.
 */
package unnamed;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

import shop.Widgets;

import tobject.TObject;

/** Changes a server option: asks for the new setting and has the server take it (setopt), then the page reads the options again. */
class OptionEditor {
    private final TableHost host;

    OptionEditor(TableHost host) {
        this.host = host;
    }

    void edit(TObject option) {
        String name = option.get("SERVER_OPTION");
        InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(), "Server option " + name,
                "New setting of " + name + ":", option.get("OPTION_SETTING"), null);
        // Cancelling or closing the dialog sends nothing and leaves the page as it is.
        if (dialog.open() != Window.OK) {
            return;
        }
        try {
            Widgets.showInfo(host.session.findResult("setopt " + name + " " + dialog.getValue().trim()).joinMessages());
            // The page may have been closed while the command ran, so it is reloaded only while it
            // is still open.
            if (host.page != null && !host.page.isDisposed()) {
                host.page.reload(true);
            }
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
    }
}
