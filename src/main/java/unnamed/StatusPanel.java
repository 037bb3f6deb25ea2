/*
 * Shows the options a dialog has read in a table without details, taking its rows from the dialog.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.ConfigFlag;

import tobject.TResult;

/** The table of an options dialog: the options that the dialog read, filtered by the text above the table. */
class StatusPanel extends BasePage {
    private final OptionsDialog dialog;

    /**
     * dialog is set before super(), so it is in place if the base constructor asks for the result.
     */
    StatusPanel(OptionsDialog dialog, Composite parent, String[] columns) {
        this.dialog = dialog;
        super(parent, columns, EnumSet.of(ConfigFlag.NO_DETAILS));
    }

    @Override
    protected TResult getResult() {
        // Returns the dialog's result field each time it is called, so the table shows whatever
        // the dialog holds at that moment.
        return dialog.result;
    }
}
