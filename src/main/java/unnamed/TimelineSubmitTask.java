/*
 * Builds a query event command from seven values taken in the params' iteration order, then reads
 * the result into the dialog in the calling thread. Dates in year-month-day form are rewritten,
 * and an empty domain or schedule becomes *.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shop.Widgets;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;

/**
 * Reads the schedule events the timeline shows. The query holds, in this order: begin date, begin time, end date,
 * end time, node, policy domain and schedule (empty: all).
 */
class TimelineSubmitTask {
    private final TimelineDialog dialog;
    private final TObject params;

    TimelineSubmitTask(TimelineDialog dialog, TObject params) {
        this.dialog = dialog;
        this.params = params;
    }

    // the timeline draws right after, so the events are read in this thread
    void execute() {
        List<String> v = new ArrayList<>();
        // The values are trimmed and used in iteration order, so the params must hold them in the
        // order given above.
        for (Map.Entry<String, Value> e : params)
            v.add(e.getValue().stringValue.trim());
        // Missing trailing values count as empty, so a params object with five entries leaves
        // domain and schedule as *.
        while (v.size() < 7)
            v.add("");
        // The nodes= argument is only added when a node is given. Times are passed as given.
        String command = "query event " + or(v.get(5)) + " " + or(v.get(6)) + (v.get(4).isEmpty() ? "" : " nodes=" + v.get(4))
                + " begindate=" + date(v.get(0)) + " begintime=" + v.get(1) + " enddate=" + date(v.get(2)) + " endtime=" + v.get(3)
                + " format=detailed";
        try {
            dialog.results = dialog.source.findResult(command);
        } catch (ServiceException e) {
            // A failed query still leaves the timeline an empty result to draw, and the message is
            // shown.
            dialog.results = new TResult();
            Widgets.showError(e.getMessage());
        }
    }

    // the command line takes dates as month/day/year
    private static String date(String iso) {
        // Only text of exactly four digits, dash, two, dash, two is rearranged into characters 5
        // and 6, a slash, characters 8 on, a slash, characters 0 to 3. Anything else is passed
        // unchanged.
        return iso.matches("\\d{4}-\\d{2}-\\d{2}") ? iso.substring(5, 7) + "/" + iso.substring(8) + "/" + iso.substring(0, 4) : iso;
    }

    private static String or(String value) {
        // An empty value matches everything. Any other value goes through NodeDialog.arg.
        return value.isEmpty() ? "*" : NodeDialog.arg(value);
    }
}
