/*
 * Table page inside a ChangeDialog whose rows are whatever the dialog holds in its selection at
 * load time.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;

import tobject.TResult;

/** The entries a ChangeDialog changes, as a table inside the dialog. */
class OptionPanel extends BasePage {
    private final ChangeDialog dialog;

    OptionPanel(ChangeDialog dialog, Composite parent, String[] columns, EnumSet<?> flags) {
        super(parent, columns, flags);
        this.dialog = dialog;
    }

    /**
     * Reads nothing from a server; each load shows the dialog's current selection.
     */
    @Override
    protected TResult loadResult() {
        return dialog.selection;
    }
}
