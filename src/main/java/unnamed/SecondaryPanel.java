/*
 * Shows the server's volumes, filtered by a pool combo and by the page's text search. init()
 * builds the combo in the shared filter bar and the volume counter that updateCount() writes, and
 * stores that counter on the owner, so it runs before any load. Changing the pool reloads the
 * page, and a selected volume fills a detail grid with its state and usage.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.ComboField;
import shop.CounterBox;
import shop.LabelField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/** The volumes of the server, those of one storage pool if one is chosen, with their count. */
class SecondaryPanel extends BasePage {
    private final OptionsPage owner;
    private ComboField pool;

    SecondaryPanel(OptionsPage owner, Composite parent, String[] columns) {
        super(parent, columns);
        this.owner = owner;
    }

    protected void init() {
        ArrayList<String> pools = new ArrayList<>();
        pools.add(FormModel.ALL);
        // The pool choices are FormModel.ALL followed by the owner's firstList, in that order.
        pools.addAll(owner.firstList);
        pool = new ComboField(Shells.filterBar, "Storage pool", pools, FormModel.ALL);
        pool.addListener(SWT.Selection, (Listener & Serializable) e -> reload(false));
        owner.fourthCounterBox = new CounterBox(Shells.statusPanel, "Volumes", "").create();
    }

    protected TResult loadResult() {
        try {
            // Read through owner.target with useCache false on every load; if that fails, the
            // error is shown and the owner's sourceResult is listed instead.
            return owner.target.loadSourceResult(false);
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return owner.sourceResult;
        }
    }

    protected boolean accepts(TObject volume) {
        // With nothing selected every pool passes; otherwise STORAGE_POOL_NAME must equal the
        // selected value. The row must also match the text search in its name, pool or device
        // class.
        return (pool.selectedCount() == 0 || volume.valueEqualsAny("STORAGE_POOL_NAME", pool.getValue()))
                && matchesSearch(volume, "VOLUME_NAME", "STORAGE_POOL_NAME", "DEVICE_CLASS_NAME");
    }

    protected void updateCount() {
        owner.fourthCounterBox.setValue(getCurrentResult().size());
    }

    protected void fillDetail(Composite area, TObject volume) {
        Composite grid = Widgets.createGrid(createDetailArea(1), 6);
        new LabelField(grid, "Status", volume.get("VOLUME_STATUS"));
        new LabelField(grid, "Access", volume.get("ACCESS"));
        // The percent sign is appended to the text as read, so "42.5" shows as "42.5 %".
        new LabelField(grid, "Utilized", volume.get("PCT_UTIL") + " %");
        new LabelField(grid, "Reclaimable", volume.get("PCT_RECLAIMABLE_SPACE") + " %");
        new LabelField(grid, "Last written", volume.get("DATE_LAST_WRITTEN"));
        new LabelField(grid, "Last read", volume.get("DATE_LAST_READ"));
    }
}
