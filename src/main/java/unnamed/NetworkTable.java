package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.Widgets;

import tobject.TResult;

// The paths from the servers to the library chosen on the library tab.
class NetworkTable extends BasePage {
    final TabbedSettingsPage page;

    NetworkTable(TabbedSettingsPage page, Composite parent, String[] columns) {
        this.page = page;
        super(parent, columns);
    }

    @Override
    protected TResult getResult() {
        try {
            return page.target.cached(Mode.PATHS.command(), true).filterEquals("DESTINATION_TYPE", "LIBRARY")
                    .filterEquals("DESTINATION_NAME", page.selectedValue);
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return new TResult();
        }
    }
}
