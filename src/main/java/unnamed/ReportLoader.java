/*
 * Queries the page's session for the entries between from and to that match the text, keeps at
 * most MAX_ROWS of them as the model's result and adds each message number found in them to the
 * texts the search field offers. execute writes only into page.model. On a ServiceException the
 * result becomes empty, errorText holds the message and the offered texts stay as they were.
 */
package unnamed;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;

/** Reads a server's activity log for a period (and a search text) into an activity log page's model. */
class ReportLoader {
    /**
     * Cap on the entries kept per read; rows past it are dropped, not paged.
     */
    static final int MAX_ROWS = 20000;

    /**
     * Matches a value that starts with three capitals, four digits and one of I, W, E or S,
     * followed by a word break; for "ABC1234I started" group 1 is "ABC1234I".
     */
    private static final Pattern MESSAGE_NUMBER = Pattern.compile("^([A-Z]{3}\\d{4}[IWES])\\b.*");

    private final FilterPanel2 page;
    private final String text;
    private final String from;
    private final String to;

    ReportLoader(FilterPanel2 page, String text, String from, String to) {
        this.page = page;
        this.text = text;
        this.from = from;
        this.to = to;
    }

    void execute() {
        ReportModel model = page.model;
        try {
            TResult rows = model.rows.query(from, to, text);
            int[] kept = {0};
            // The counter sits in a one-element array so the lambda can change it; each row tested
            // raises it, so once 20000 rows have passed the test every further row is removed.
            rows.removeWhere(row -> ++kept[0] > MAX_ROWS);
            model.result = rows;
            offerMessageNumbers(model, rows);
        } catch (ServiceException e) {
            model.result = new TResult();
            model.errorText = e.getMessage();
        }
    }

    private static void offerMessageNumbers(ReportModel model, TResult rows) {
        for (TObject row : rows) {
            for (Map.Entry<String, Value> e : row) {
                Matcher m = MESSAGE_NUMBER.matcher(e.getValue().stringValue);
                // The contains check keeps a number that appears in many rows from being offered
                // more than once; the leading empty entry stays first.
                if (m.matches() && !model.shell.contains(m.group(1))) {
                    model.shell.add(m.group(1));
                }
            }
        }
        // typeField is null until the page sets it; the typed text is saved before setItems and
        // put back after, so the field keeps what the user typed.
        if (model.typeField != null) {
            String text = model.typeField.getText();
            model.typeField.setItems(model.shell);
            model.typeField.setText(text);
        }
    }
}
