/*
 * Drives a ProgressDialog from a TimedThread. work does nothing; each update copies the dialog's
 * counts and status text into its progress bar and label. Updates stop when the bar is missing or
 * disposed, or when the dialog reports it is finished, and onFinish then closes the dialog if its
 * shell is still alive. Because these callbacks read the dialog's fields and set SWT widgets, they
 * depend on running on the UI thread.
 */
package shop;

// Shows a ProgressDialog's progress while its work runs and closes the dialog when the work ends.
public class DialogUpdater extends TimedThread {
    private final ProgressDialog dialog;

    public DialogUpdater(ProgressDialog dialog, String name, int interval) {
        super(name, interval);
        this.dialog = dialog;
    }

    @Override
    protected void work() {
        // the dialog's worker thread does the work
    }

    @Override
    protected void update() {
        // A missing or disposed bar ends the updates, since SWT throws on any call to a disposed
        // widget.
        if (dialog.progressBar == null || dialog.progressBar.isDisposed()) {
            requestStop();
            return;
        }
        // The maximum is at least 1, so a total of 0 still gives a valid bar. The selection is
        // capped at the total, so 12 ticks of 10 show a full bar.
        dialog.progressBar.setMaximum(Math.max(1, dialog.totalCount));
        dialog.progressBar.setSelection(Math.min(dialog.tickCount, dialog.totalCount));
        dialog.statusLabel.setText(dialog.statusText);
        if (dialog.isFinished()) {
            requestStop();
        }
    }

    @Override
    protected boolean shouldContinue() {
        // The same isFinished test that update uses to request a stop.
        return !dialog.isFinished();
    }

    @Override
    protected void onBegin() {
        dialog.statusLabel.setText(dialog.statusText);
    }

    @Override
    protected void onFinish() {
        // The shell may already be gone, and calling closeDialog on a disposed shell would fail.
        if (dialog.getShell() != null && !dialog.getShell().isDisposed()) {
            dialog.closeDialog();
        }
    }
}
