/*
 * A read-only dialog showing one line per row of the given rows, titled with the row count and the
 * server's name; OK simply closes it.
 */
package unnamed;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import shop.ResultDialog;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;

/** A plain text report of the rows a page shows (one line per row), to read or copy. */
class ReportDialog extends ResultDialog {
    private final TResult rows;

    ReportDialog(ReportModel model) {
        this(model.result, model.rows);
    }

    ReportDialog(DateRangeForm page, Session2 session) {
        this(page.getCurrentResult(), session);
    }

    private ReportDialog(TResult rows, Session2 session) {
        super("Report");
        this.rows = rows;
        // For 12 rows on a server named S1, the title reads 12 rows of S1.
        setAreaTitle(rows.size() + " rows of " + session.getName());
        setWidth(900);
    }

    @Override
    protected void fillContent(Composite container) {
        Text text = new Text(container, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 420;
        text.setLayoutData(data);
        text.setText(report());
    }

    private String report() {
        StringBuilder out = new StringBuilder();
        for (TObject row : rows) {
            StringBuilder line = new StringBuilder();
            for (Map.Entry<String, Value> e : row) {
                // Only plain values are written; entries holding an object are skipped. A row with
                // NAME=n1 and STATE=ok becomes n1 | ok, and a row with no plain values gives an
                // empty line.
                if (e.getValue().object == null) {
                    line.append(line.isEmpty() ? "" : " | ").append(e.getValue().stringValue);
                }
            }
            out.append(line).append('\n');
        }
        return out.toString();
    }

    @Override
    protected boolean checkInput() {
        // There is nothing to check or send.
        return true;
    }
}
