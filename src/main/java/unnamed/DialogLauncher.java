/*
 * Reads the option rows matching the dialog's name into dialog.result, then opens the dialog. If
 * the read fails, the error is shown and the dialog never opens.
 */
package unnamed;

import shop.Widgets;

/** Reads the server options that an options dialog lists (those matching its name), then opens the dialog. */
class DialogLauncher {
    private final OptionsDialog dialog;

    DialogLauncher(OptionsDialog dialog) {
        this.dialog = dialog;
    }

    void start() {
        try {
            dialog.result = dialog.owner.context.findResult(Mode.OPTIONS.command(dialog.name));
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return;
        }
        dialog.open();
    }
}
