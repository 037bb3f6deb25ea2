/*
 * Builds the table for one statistics row. loadData() takes the model's occupancy list and keeps
 * only the rows whose node and file space match the row the table was built for. The result is one
 * row per pool.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.ConfigFlag;

import tobject.TObject;
import tobject.TResult;

/** The occupancy of a statistics row's node and file space in every pool of the server. */
class StatsDetailTable extends BasePage {
    private final StatsReportPage page;
    private final TObject record;

    /**
     * page and record are set before super() runs, so they are already in place if the base
     * constructor calls loadData().
     */
    StatsDetailTable(StatsReportPage page, Composite parent, String[] columns, TObject record) {
        this.page = page;
        this.record = record;
        super(parent, columns, EnumSet.of(ConfigFlag.NO_HEADER, ConfigFlag.NO_DETAILS, ConfigFlag.T_NOMENU));
    }

    @Override
    protected TResult loadData() {
        // rows() hands back the list the model keeps, which prepare() also reads, so the filter
        // below runs on its clone. A ServiceException from rows() is unchecked and leaves this
        // method.
        TResult rows = page.state.dataModel.rows(Mode.OCCSUMVM).clone();
        // Node and file space are compared ignoring case, and the pool is not compared at all. A
        // record for node A, file space /x therefore keeps the /x rows of A from every pool.
        rows.removeWhere(row -> !row.get(StatsReportState.NODE).equalsIgnoreCase(record.get(StatsReportState.NODE))
                || !row.get(StatsReportState.FILESPACE).equalsIgnoreCase(record.get(StatsReportState.FILESPACE)));
        return rows;
    }
}
