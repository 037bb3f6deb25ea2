/*
 * Occupancy table of a server's storage. It reads rows from the owner's target, narrows them by a
 * storage pool filter and the page search, and sums the shown rows into a counter. init puts the
 * pool filter and the counter in the shared filter and status bars and keeps them on the owner, so
 * the other methods need init to have run first.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.CounterBox;
import shop.QueryBuilder;
import shop.TextField;
import shop.Widgets;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

/** The occupancy of the server's storage: files and space per node, file space and pool, with totals. */
class OptionsPage3 extends BasePage {
    private final OptionsPage owner;

    OptionsPage3(OptionsPage owner, Composite parent, String[] columns) {
        super(parent, columns);
        this.owner = owner;
    }

    protected void init() {
        owner.fourthTextField = new TextField(Shells.filterBar, new QueryBuilder(owner.firstList).label("Storage pool"));
        // Changing the pool filter reloads the page, which runs accepts on each row again.
        owner.fourthTextField.addListener(SWT.Selection, (Listener & Serializable) e -> reload(false));
        owner.thirdCounterBox = new CounterBox(Shells.statusPanel, "Occupancy", "").create();
    }

    protected TResult loadResult() {
        try {
            return owner.target.rows(false);
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return new TResult();
        }
    }

    /**
     * A row passes when the pool filter is blank or its pool name equals one of the filter's
     * values, and the page search also matches its node, file space or pool.
     */
    protected boolean accepts(TObject row) {
        return (owner.fourthTextField.isBlank() || row.valueEqualsAny("STORAGE_POOL_NAME", owner.fourthTextField.getText()))
                && matchesSearch(row, "NODE_NAME", "FILESPACE_NAME", "STORAGE_POOL_NAME");
    }

    /**
     * Sums only the rows now shown, e.g. two rows with 10 and 5 files give "15 files".
     */
    protected void updateSummary() {
        TResult shown = getCurrentResult();
        owner.thirdCounterBox.setValue(FormatUtil.formatNumber(shown.sumLong("NUMBER_OF_FILES")) + " files, "
                + FormatUtil.formatSize(String.valueOf(shown.sumDouble("PHYSICAL_SPACE_OCCUPIED_MB")), FormatUtil.MB));
    }
}
