/*
 * ChangeTask.start clears the error fields of the ChangeDialog and opens the progress dialog,
 * which then calls runTask. runTask checks for cancellation before each row, advances the bar
 * after each accepted command and returns at the first ServiceException. Rows after a failure are
 * never sent.
 */
package unnamed;

import java.util.Map;

import shop.ProgressDialog;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;

/**
 * Runs a change on each entry a ChangeDialog was opened with: the command, the entry's name (its first value) and
 * the value the user chose, one entry after the other with a progress bar. The first refusal stops the run and is
 * left in the dialog's hasError and errorMessage.
 */
class ChangeTask extends ProgressDialog {
    private final ChangeDialog dialog;
    private final Session2 session;
    private final String command;
    private final TResult rows;
    private final String value;

    ChangeTask(ChangeDialog dialog, Session2 session, String command, TResult rows, String value) {
        // The dialog's title is the command, and its message adds the chosen value.
        super(command, command + " " + value);
        this.dialog = dialog;
        this.session = session;
        this.command = command;
        this.rows = rows;
        this.value = value;
    }

    /** Runs the changes; returns when they are done or the user cancelled. */
    void start() {
        dialog.hasError = false;
        dialog.errorMessage = "";
        openDialog();
    }

    @Override
    protected void runTask() {
        // One step per row, so the bar is full only when every row was accepted.
        setTotal(rows.size());
        for (TObject row : rows) {
            // A cancel takes effect between rows; a command already sent still finishes.
            if (isFinished())
                return;
            String name = "";
            // Only the first value of a row is read as its name. For example, "update node", first
            // value N1 and value domain=X send "update node N1 domain=X".
            for (Map.Entry<String, Value> e : row) {
                name = e.getValue().stringValue;
                break;
            }
            try {
                session.findResult(command + " " + name + " " + value);
                advance(name);
            } catch (ServiceException e) {
                dialog.hasError = true;
                // The failing row's name comes first, so the dialog can say which entry was
                // refused.
                dialog.errorMessage = name + ": " + e.getMessage();
                return;
            }
        }
    }
}
