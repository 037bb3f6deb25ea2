/*
 * Chooses a refresh by page kind. A RemarkEditor is only reloaded, while a TableRowEditor gets a
 * Loader that merges new log rows into its form's entries before the reload. Both Loader steps
 * share the rows field: work fills it and update reads it.
 */
package unnamed;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;

import shop.BasePage;
import tobject.TObject;
import tobject.TResult;

/**
 * Refresh of the activity log page's tables: the message table reads the last hour's messages of the server
 * off the UI thread and adds those it does not show yet that the message-type check boxes let through
 * (PageForm.matchesFilter); the query results are sorted and shown again.
 */
class ColumnRefresher {

    private final BasePage page;
    private final Session2 session;
    private final TResult target;

    ColumnRefresher(TableRowEditor page, Session2 session) {
        this.page = page;
        this.session = session;
        // A non-null target marks a TableRowEditor page; refresh relies on this to choose the
        // loader, and Loader.update relies on it to cast page back.
        this.target = page.form.entries;
    }

    ColumnRefresher(RemarkEditor page, Session2 session) {
        this.page = page;
        this.session = session;
        this.target = null;
    }

    void refresh() {
        if (target == null) {
            page.reload(true);
        } else {
            new Loader().start();
        }
    }

    // a log line by its time and text: a row's hash would take in the running number the rows get in each reply
    static String key(TObject row) {
        return row.get("DATE_TIME") + " " + row.get("MESSAGE");
    }

    private class Loader extends RefreshTask {
        private TResult rows;

        Loader() {
            super(page, "actlog-" + session.getName());
        }

        @Override
        protected void work() {
            // The start time and date are sent as separate HH:mm:ss and MM/dd/yyyy strings ahead
            // of the log command.
            LocalDateTime since = LocalDateTime.now().minusHours(1);
            try {
                rows = session.execute(since.format(DateTimeFormatter.ofPattern("HH:mm:ss")),
                        since.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")), Mode.ACTLOG.command());
            } catch (ServiceException e) {
                // Null tells update to leave the table as it is.
                rows = null;
            }
        }

        @Override
        protected void update() {
            if (rows == null || page.isDisposed()) {
                return;
            }
            Set<String> known = new HashSet<>();
            for (TObject row : target) {
                known.add(key(row));
            }
            for (TObject row : rows) {
                // known.add is false for a key already shown or already seen earlier in this
                // reply, so a duplicate is added at most once. A row that fails the filter is
                // still recorded in known.
                if (known.add(key(row)) && ((TableRowEditor) page).form.matchesFilter(row)) {
                    target.add(row);
                }
            }
            page.reload(true);
        }
    }
}
