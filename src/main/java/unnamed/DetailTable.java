/*
 * Shows the list held inside one detail entry as a table of its own. Its rows are the first nested
 * list in the entry, found by DetailTable2.rowsOf. A refresh reloads the owning page rather than
 * this table.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import tobject.TObject;
import tobject.TResult;

/** The list inside a detail entry (the rows that an entry of the page above holds), shown as a table. */
class DetailTable extends BasePage {

    private final BasePage owner;
    private final TObject detail;

    DetailTable(BasePage owner, Composite parent, String[] columns, EnumSet flags, TObject detail) {
        this.owner = owner;
        this.detail = detail;
        super(parent, columns, flags);
    }

    @Override
    protected TResult loadResult() {
        // Nothing is read from a server here: an entry that holds no nested list gives an empty
        // table.
        return DetailTable2.rowsOf(detail);
    }

    @Override
    protected void onRefresh() {
        owner.reload(true);
    }
}
