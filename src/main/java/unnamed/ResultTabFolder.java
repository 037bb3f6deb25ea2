package unnamed;

import java.io.Serializable;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

/** Tab folder of the activity log page: closing it ends the page's server session. */
class ResultTabFolder extends CTabFolder {

    final PageForm owner;

    ResultTabFolder(PageForm form, Composite parent, int style) {
        super(parent, style);
        this.owner = form;
        // also when the folder goes with its parent, which doesn't call dispose()
        addDisposeListener((DisposeListener & Serializable) event -> owner.target.release());
    }
}
