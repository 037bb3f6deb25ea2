package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.Widgets;

import tobject.TResult;

// The paths from the servers to the drives of the library chosen on the library tab.
class PrinterTable extends BasePage {
    final TabbedSettingsPage page;

    PrinterTable(TabbedSettingsPage page, Composite parent, String[] columns) {
        this.page = page;
        super(parent, columns);
    }

    @Override
    protected TResult getResult() {
        try {
            return page.target.cached(Mode.PATHS.command(), true).filterEquals("DESTINATION_TYPE", "DRIVE")
                    .filterEquals("LIBRARY", page.selectedValue);
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return new TResult();
        }
    }
}
