/*
 * Opens the export dialog on the page's current rows, labeled with the server's name and title;
 * export always returns false, whatever the dialog did.
 */
package unnamed;

import shop.BasePage;
import shop.ExportDialog2;

/** Exports the rows a page shows (CSV, HTML, mail: what the export dialog offers). */
class ReportExporter {
    private final Session2 session;
    private final BasePage page;

    ReportExporter(Session2 session, BasePage page) {
        this.session = session;
        this.page = page;
    }

    // the rows stay as they are: false, nothing to read again
    boolean export() {
        new ExportDialog2(page, page.getCurrentResult(), session.getName(), session.getTitle(), "").openDialog();
        return false;
    }
}
