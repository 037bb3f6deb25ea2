package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

// The drives of the library chosen on the library tab; the selected drive's details below the list.
class ServiceTable extends BasePage {
    final TabbedSettingsPage page;

    ServiceTable(TabbedSettingsPage page, Composite parent, String[] columns) {
        this.page = page;
        super(parent, columns);
    }

    @Override
    protected TResult getResult() {
        try {
            return page.target.cached(Mode.DRIVES.command(), true).filterEquals("LIBRARY_NAME", page.selectedValue);
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return new TResult();
        }
    }

    @Override
    protected void fillDetails(Composite area, TObject row) {
        try {
            page.buildDetailSection(area, row);
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
    }
}
