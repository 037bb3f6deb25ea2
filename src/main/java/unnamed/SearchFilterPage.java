package unnamed;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

import tobject.TObject;

/** Asks for the name of an entry of the session's current list and reads that entry from the server. */
class SearchFilterPage {
    private final Session2 service;
    private final String initial;

    SearchFilterPage(Session2 service, String initial) {
        this.service = service;
        this.initial = initial == null ? "" : initial;
    }

    // the entry; empty when the user cancels or the server knows none of that name
    TObject open() throws ServiceException {
        InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(), "Find",
                "Name of the " + service.getMode().name().toLowerCase() + " entry:", initial, null);
        if (dialog.open() != Window.OK || dialog.getValue().isBlank())
            return new TObject();
        return service.find(dialog.getValue().trim());
    }
}
