/*
 * Shows a bordered table with a checkbox on each row, filled with a clone of the owner's tertiary
 * rows.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.ConfigFlag;

import tobject.TResult;

/** The third list of the form: its rows are checked to pick entries (the server's schedules). */
class ThirdTablePanel extends BasePage {
    private final AbstractProductForm owner;

    ThirdTablePanel(AbstractProductForm owner, Composite parent, String[] columns, EnumSet<ConfigFlag> flags) {
        super(parent, columns, flags, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
        this.owner = owner;
    }

    @Override
    protected TResult loadResult() {
        // A null list gives an empty table. Otherwise a clone is handed over, leaving the owner's
        // rows out of the table's hands.
        return owner.tertiaryRows == null ? new TResult() : owner.tertiaryRows.clone();
    }
}
