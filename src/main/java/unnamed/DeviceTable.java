package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.Widgets;

import tobject.TResult;

// The volumes that the library chosen on the library tab holds.
class DeviceTable extends BasePage {
    final TabbedSettingsPage page;

    DeviceTable(TabbedSettingsPage page, Composite parent, String[] columns) {
        this.page = page;
        super(parent, columns);
    }

    @Override
    protected TResult getResult() {
        try {
            return page.target.cached(Mode.LIBVOLUMES.command(), true).filterEquals("LIBRARY_NAME", page.selectedValue);
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return new TResult();
        }
    }
}
