/*
 * A page of storage pools whose rows come from the owner's target. Its detail area shows six
 * values of the selected pool in a six-column grid. A failed read shows the error and falls back
 * to whatever the owner holds in baseResult.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.LabelField;
import shop.Widgets;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

/** The storage pools of the server with their capacity and use. */
class DetailPanel2 extends BasePage {
    private final OptionsPage owner;

    DetailPanel2(OptionsPage owner, Composite parent, String[] columns) {
        super(parent, columns);
        this.owner = owner;
    }

    protected TResult loadResult() {
        try {
            return owner.target.loadBaseResult(false);
        } catch (ServiceException e) {
            // On failure the page still gets rows: the owner's baseResult is returned instead.
            Widgets.showError(e.getMessage());
            return owner.baseResult;
        }
    }

    protected void fillDetail(Composite area, TObject pool) {
        // The grid is built in a new detail area from createDetailArea(1); the area parameter is
        // not used.
        Composite grid = Widgets.createGrid(createDetailArea(1), 6);
        new LabelField(grid, "Device class", pool.get("DEVICE_CLASS_NAME"));
        // The estimate is formatted as a size with FormatUtil.MB as its unit; the percentages
        // below are shown as they come, with " %" added.
        new LabelField(grid, "Capacity", FormatUtil.formatSize(pool.get("ESTIMATED_CAPACITY"), FormatUtil.MB));
        new LabelField(grid, "Utilized", pool.get("PCT_UTIL") + " %");
        new LabelField(grid, "Next pool", pool.get("NEXT_STORAGE_POOL"));
        new LabelField(grid, "Migrated", pool.get("PCT_MIGR") + " %");
        new LabelField(grid, "Description", pool.get("DESCRIPTION"));
    }
}
