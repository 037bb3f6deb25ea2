/*
 * Summary tab that reads the server's current list through the shared tabs' session and keeps the
 * rows that contain a typed value in a chosen column. The column combo and the value field sit in
 * the filter bar and are kept on the tabs object, so the other tabs see them too.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.ComboField;
import shop.QueryBuilder;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/** The overview tab of a server's summary: the server's current list, filtered by a value of a chosen column. */
class OverviewTab extends BasePage {
    final SummaryTabs tabs;

    OverviewTab(SummaryTabs tabs, Composite parent, String[] columns) {
        this.tabs = tabs;
        super(parent, columns);
    }

    @Override
    protected void init() {
        // Starts on the first of the tabs' keys, or on no column when there are no keys.
        tabs.dataset = new ComboField(shells.filterBar, "Search in", tabs.keys, tabs.keys.isEmpty() ? "" : tabs.keys.get(0));
        tabs.dataset.addListener(SWT.Selection, (Listener & Serializable) e -> reload(false));
        tabs.startFilter = new TextField(shells.filterBar, new QueryBuilder(tabs.items).label("Value").width(160));
        tabs.startFilter.addListener(SWT.Selection, (Listener & Serializable) e -> reload(false));
    }

    @Override
    protected TResult loadData() {
        try {
            return tabs.session.loadResult(true);
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            // Unlike an empty result, null here means the read failed.
            return null;
        }
    }

    @Override
    protected boolean isVisible(TObject row) {
        // The fields are null until init has run, and that counts as no filter.
        String text = tabs.startFilter == null ? "" : tabs.startFilter.getText().trim();
        String key = tabs.dataset == null ? "" : tabs.dataset.getValue();
        // An empty value or no chosen column switches the column filter off; e.g. key NODE_NAME
        // and text "ab" keep the rows whose node contains ab, and the page search over all columns
        // must match as well.
        return (text.isEmpty() || key.isEmpty() || row.valueContainsAny(key, text))
                && matchesSearch(row, columns.keySet().toArray(new String[0]));
    }
}
