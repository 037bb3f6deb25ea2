/*
 * Tab folder tied to a PageForm: disposing it releases the form's target before the folder's own
 * disposal.
 */
package unnamed;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

/** Tab folder of the activity log page: closing it ends the page's server session. */
class ResultTabFolder extends CTabFolder {

    final PageForm owner;

    ResultTabFolder(PageForm form, Composite parent, int style) {
        super(parent, style);
        this.owner = form;
    }

    @Override
    public void dispose() {
        owner.target.release();
        super.dispose();
    }
}
