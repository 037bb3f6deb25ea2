/*
 * Collects a record's activity log messages. build() extracts the number and time range from the
 * record and queries the actlog table through the source. It stores the messages under MESSAGES in
 * a clone of the record and shows them in a viewer dialog.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/** The log of one activity record: the server's activity log messages of its session or process, shown to the user. */
class TemplateBuilder2 {
    private final DialogModel.Source source;
    private final TObject record;

    TemplateBuilder2(DialogModel.Source source, TObject record) {
        this.source = source;
        this.record = record;
    }

    /** The record with its messages (MESSAGES); the messages are shown too. */
    TObject build() {
        TObject result = record.clone();
        // Non-digits are removed, so 12,345 becomes 12345, which the query compares with both
        // session and process.
        String number = record.get("NUMBER").replaceAll("\\D", "");
        String start = record.get("START_TIME");
        String end = record.get("END_TIME");
        // Only the first 19 characters of each time are used. A shorter start stops here, while a
        // shorter end just drops the upper bound.
        if (number.isEmpty() || start.length() < 19) {
            Widgets.showError("The record names no session or process.");
            // The clone is returned without MESSAGES.
            return result;
        }
        try {
            TResult rows = source.ask("select date_time, msgno, severity, message from actlog where (session=" + number
                    + " or process=" + number + ") and date_time>='" + start.substring(0, 19) + "'"
                    + (end.length() < 19 ? "" : " and date_time<='" + end.substring(0, 19) + "'"));
            // Rows with an empty MESSAGE are skipped, and each kept line is its time, two spaces
            // and the message.
            List<String> lines = new ArrayList<>();
            for (TObject row : rows)
                if (!row.isEmptyValue("MESSAGE"))
                    lines.add(row.get("DATE_TIME") + "  " + row.get("MESSAGE"));
            // MESSAGES is set even when no line was kept, and is then an empty string.
            result.put("MESSAGES", String.join("\n", lines));
            new ViewerDialog(lines.isEmpty() ? "The activity log holds no messages of this record." : String.join("\n", lines),
                    record.get("ACTIVITY") + " " + number).open();
        } catch (ServiceException e) {
            // On a failed query the clone is returned without MESSAGES.
            Widgets.showError(e.getMessage());
        }
        return result;
    }
}
