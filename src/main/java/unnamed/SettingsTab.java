/*
 * A table of server options read through the session's cache. A row is shown when the search
 * matches any of its columns. onNew calls BranchHandler.use, opens the definition dialog and
 * reloads the table only when that dialog returns OK.
 */
package unnamed;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/**
 * The settings tab of a server's summary: the server's options. New... defines a new entry on the server
 * (OptionsPage2), offering the values this tab shows.
 */
class SettingsTab extends BasePage {
    final SummaryTabs tabs;

    SettingsTab(SummaryTabs tabs, Composite parent, String[] columns) {
        this.tabs = tabs;
        super(parent, columns);
    }

    @Override
    protected TResult loadData() {
        try {
            return tabs.session.cached(Mode.OPTIONS.command(), true);
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            // Unlike the search, a failed load hands null to BasePage after showing the error.
            return null;
        }
    }

    @Override
    protected boolean isVisible(TObject row) {
        return matchesSearch(row, columns.keySet().toArray(new String[0]));
    }

    @Override
    protected void onNew() {
        BranchHandler.use(tabs.session);
        try {
            if (new OptionsPage2(tabs.session, this).open() == Window.OK) {
                // true makes the table read again after a new entry is defined.
                reload(true);
            }
        } catch (ServiceException e) {
            // A failure to open the dialog shows its message, and the table is not reloaded.
            Widgets.showError(e.getMessage());
        }
    }
}
