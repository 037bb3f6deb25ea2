/*
 * Edit form for one retention set row. open builds a BasePage2.Form titled with the set's ID, fill
 * puts the description and period into it, and save sends update retset and then refreshes the set
 * list whatever happened. value and days are static helpers that the rule and delete dialogs use
 * too.
 */
package unnamed;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import shop.TextField2;
import shop.ToggleSpinner;
import shop.Widgets;

import tobject.TObject;
import tobject.Value;

/** Changes the description and the retention period of a retention set (UPDATE RETSET). */
class RetentionSetEditDialog {
    private final Session2 session;
    private final TObject set;
    private TextField2 descriptionField;
    private ToggleSpinner retentionField;

    RetentionSetEditDialog(Session2 session, TObject set) {
        this.session = session;
        this.set = set;
    }

    /** The server's column names vary by version. */
    static String value(TObject row, String fragment) {
        // Returns the trimmed value of the first column, in the row's order, whose name holds
        // fragment, or empty when none does; with fragment ID a column named SET_ID matches, and
        // so does any earlier column whose name holds ID.
        for (Map.Entry<String, Value> e : row)
            if (e.getKey().contains(fragment))
                return e.getValue().stringValue.trim();
        return "";
    }

    static String days(String retention) {
        // Keeps only the digits: "30 Days" gives 30 and "1,000" gives 1000, while a text without
        // digits gives NOLIMIT.
        String digits = retention.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? "NOLIMIT" : digits;
    }

    boolean open() {
        BasePage2.Form form = new BasePage2.Form(session, this::fill, this::save);
        form.setTitle("Retention set " + value(set, "ID"));
        form.setMessage("The server keeps the set's data until its retention period ends.");
        return form.openDialog();
    }

    private void fill(Composite parent) {
        Composite grid = Widgets.createGrid(parent, 2);
        descriptionField = new TextField2(grid, "Description", set.get("DESCRIPTION"), 255);
        retentionField = new ToggleSpinner(grid, "Retention period", days(value(set, "RETENTION_PERIOD")), "days",
                "NOLIMIT", 0, 30000);
    }

    private boolean save() {
        try {
            // The set is named by its ID, the description is quoted with QueryDialog.quote and the
            // period is sent as the spinner gives it.
            session.ask("update retset " + value(set, "ID") + " description="
                    + QueryDialog.quote(descriptionField.getText().trim()) + " retention=" + retentionField.getValue());
            return true;
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            // After the error is shown the form is refused; the finally still refreshes the list,
            // so it shows the server's state.
            return false;
        } finally {
            session.refresh(Mode.RETENTIONSET);
        }
    }
}
