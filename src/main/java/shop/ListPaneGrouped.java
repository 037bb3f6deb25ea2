/*
 * Lists a TablePanel's data through BasePage, sorted by the group keys and filtered by the search
 * on those keys and by the owner's shows(). Each load is reported back to the owner.
 */
package shop;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import tobject.TObject;
import tobject.TResult;

// The list of a TablePanel: its data with rows of equal group values next to each other.
class ListPaneGrouped extends BasePage {
    private final TablePanel owner;
    private final int visibleRows;
    private final String[] groupKeys;

    ListPaneGrouped(TablePanel owner, Composite parent, String[] columns, EnumSet<ConfigFlag> flags,
            int visibleRows, String... groupKeys) {
        this.owner = owner;
        this.visibleRows = visibleRows;
        this.groupKeys = groupKeys;
        // The fields are set before the super call so they already hold their values in any
        // overridden method the BasePage constructor runs.
        super(parent, columns, flags);
    }

    @Override
    protected void init() {
        setRowCount(visibleRows);
    }

    @Override
    protected TResult getResult() {
        // Without owner data an empty result is listed.
        TResult data = owner.data == null ? new TResult() : owner.data;
        // Sorting runs from the last key to the first, so the first key is the last sort applied
        // and sets the outer order.
        for (int i = groupKeys.length - 1; i >= 0; i--) {
            data.sortByString(groupKeys[i]);
        }
        return data;
    }

    @Override
    protected boolean accept(TObject row) {
        return matchesSearch(row, groupKeys) && owner.shows(row);
    }

    @Override
    protected void updateCount() {
        owner.onLoad();
    }
}
