/*
 * Builds an activity log command from the criteria, runs it on the form's target and stores the
 * first MAX_ROWS rows in form.results. The status message is cleared before the query. If the
 * query fails, the results become empty and the status message holds the error text.
 */
package unnamed;

import java.util.Map;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;

/** Runs the activity log query of the activity log page: each filled criterion becomes an option of the command. */
class RowProcessor {

    static final int MAX_ROWS = 20000;

    private final PageForm form;
    private final TObject criteria;

    RowProcessor(PageForm form, TObject criteria) {
        this.form = form;
        this.criteria = criteria;
    }

    void process() {
        StringBuilder command = new StringBuilder(Mode.ACTLOG.command());
        // For a criterion SEARCH with value abc the command gains " SEARCH=" plus NodeDialog.arg
        // of abc; a criterion whose trimmed value is empty adds nothing.
        for (Map.Entry<String, Value> entry : criteria) {
            String value = entry.getValue().stringValue.trim();
            if (!value.isEmpty()) {
                command.append(' ').append(entry.getKey()).append('=').append(NodeDialog.arg(value));
            }
        }
        form.statusMessage = "";
        try {
            TResult rows = form.target.findResult(command.toString());
            TResult kept = new TResult();
            // Every row is walked, but only the first MAX_ROWS are copied.
            for (TObject row : rows) {
                if (kept.size() < MAX_ROWS) {
                    kept.add(row);
                }
            }
            form.results = kept;
        } catch (ServiceException e) {
            form.results = new TResult();
            form.statusMessage = e.getMessage();
        }
    }
}
