package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

// The server's libraries; a double click makes a library the one the other tabs show.
class GeneralTable extends BasePage {
    final TabbedSettingsPage page;

    GeneralTable(TabbedSettingsPage page, Composite parent, String[] columns) {
        this.page = page;
        super(parent, columns);
    }

    @Override
    protected TResult getResult() {
        try {
            return page.target.cached(Mode.LIBRARIES.command(), true).clone();
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return new TResult();
        }
    }

    @Override
    protected void onEdit(TObject row) {
        page.saveOption(row.get("LIBRARY_NAME"), 0);
    }
}
