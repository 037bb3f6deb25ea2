package unnamed;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Display;

import shop.BasePage;

/** Asks for a name pattern and shows on the page the entries of the session's current list that match it. */
class FilterDialog extends InputDialog {
    private final BasePage page;
    private final Session2 session;

    FilterDialog(BasePage page, Session2 session) {
        super(Display.getCurrent().getActiveShell(), "Filter", "Show the entries whose name matches (* for any part):",
                "*", null);
        this.page = page;
        this.session = session;
    }

    @Override
    protected void okPressed() {
        try {
            page.showRows(session.query(getValue().trim()));
            super.okPressed();
        } catch (ServiceException e) {
            setErrorMessage(e.getMessage());
        }
    }
}
