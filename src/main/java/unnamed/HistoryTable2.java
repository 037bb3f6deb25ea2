/*
 * Loads the database backup entries from the target on each load and sorts them by DATE_TIME,
 * newest first.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import tobject.TResult;

/** History on the server's overview: the server's database backups from its volume history, newest first. */
class HistoryTable2 extends BasePage {

    static final String COMMAND = "query volhistory type=dbbackup";

    private final SummaryPage page;

    HistoryTable2(SummaryPage page, Composite parent, String[] columns, EnumSet flags) {
        this.page = page;
        super(parent, columns, flags);
    }

    @Override
    protected TResult loadResult() {
        try {
            TResult rows = page.target.findResult(COMMAND);
            // DATE_TIME is parsed with the pattern "MM/dd/yyyy HH:mm:ss" for sorting.
            rows.sortByDateDesc("DATE_TIME", "MM/dd/yyyy HH:mm:ss");
            return rows;
        } catch (ServiceException e) {
            // If the query fails, the table is empty and no message is shown.
            return new TResult();
        }
    }
}
