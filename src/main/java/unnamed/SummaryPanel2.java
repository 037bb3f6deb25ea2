/*
 * Shows the retention rule members read through the owner's session, with the flags the caller
 * gives.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.ConfigFlag;
import shop.Widgets;

import tobject.TResult;

/** The retention rules the server has already, beside the form of a new one. */
class SummaryPanel2 extends BasePage {
    private final BasePage2 owner;

    SummaryPanel2(BasePage2 owner, Composite parent, String[] columns, EnumSet<ConfigFlag> flags) {
        super(parent, columns, flags);
        this.owner = owner;
    }

    @Override
    protected TResult loadResult() {
        try {
            return owner.session.getRuleMembers();
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return new TResult();
        }
    }
}
