/*
 * Runs one SQL select over the summary table when built, so a failing query throws before the
 * dialog exists. The rows are shown in a fixed table page without details.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import shop.BaseDialog;
import shop.BasePage;
import shop.ConfigFlag;
import tobject.TResult;

/** The server's activities of the last 24 hours: per activity the count, the data moved and the failures. */
class ReportDialog2 extends BaseDialog {

    private final TResult rows;

    ReportDialog2(Session2 session) throws ServiceException {
        super("Activities of " + session.getName() + " in the last 24 hours", 760, 480);
        // For each activity in the last 24 hours: the row count, the bytes summed and divided by
        // 1048576 to MB with one decimal (3145728 bytes gives 3.0), and the count of rows whose
        // successful column is NO.
        rows = session.findResult("select activity, count(*) as count, cast(sum(bytes)/1048576 as decimal(18,1)) as mb,"
                + " sum(case when successful='NO' then 1 else 0 end) as failed from summary"
                + " where start_time>current_timestamp-24 hours group by activity");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new ActivityTable(area, rows);
        return area;
    }

    private static class ActivityTable extends BasePage {
        private final TResult activities;

        ActivityTable(Composite parent, TResult activities) {
            this.activities = activities;
            super(parent, new String[] {"ACTIVITY|Activity", "COUNT|Count||R", "MB|MB||R", "FAILED|Failed||R"},
                    EnumSet.of(ConfigFlag.NO_DETAILS));
        }

        @Override
        protected TResult loadResult() {
            // Returns the rows read by the dialog, so the table never queries on its own.
            return activities;
        }
    }
}
