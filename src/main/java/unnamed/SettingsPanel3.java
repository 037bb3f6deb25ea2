/*
 * A table page whose rows come from running query dbspace on the owner's target connection.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.Widgets;

import tobject.TResult;

/** The directories of the server's database with their space. */
class SettingsPanel3 extends BasePage {
    private final OptionsPage owner;

    SettingsPanel3(OptionsPage owner, Composite parent, String[] columns) {
        super(parent, columns);
        this.owner = owner;
    }

    protected TResult loadResult() {
        try {
            return owner.target.findResult("query dbspace");
        } catch (ServiceException e) {
            // On failure it shows the error and gives an empty result instead of throwing.
            Widgets.showError(e.getMessage());
            return new TResult();
        }
    }
}
