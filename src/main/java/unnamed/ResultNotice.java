/*
 * Dialog of fixed size that shows an optional wrapped message above one read-only, scrollable text
 * in the console font. For each row, that text gets a line with the row's command and start time,
 * then its result and a blank line.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import shop.BaseDialog;
import shop.BasePage;
import shop.Fonts;

import tobject.TObject;
import tobject.TResult;

/** Shows what the commands of a page's rows printed: each command with its output, after an optional message. */
class ResultNotice extends BaseDialog {
    private final String message;
    private final TResult rows;

    ResultNotice(BasePage page, String message, String title, TResult rows) {
        super(title, 900, 600);
        // Null message and rows become empty ones, so createDialogArea needs no null checks.
        this.message = message == null ? "" : message;
        this.rows = rows == null ? new TResult() : rows;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // The label is made only for a non-empty message, so no blank line sits above the output.
        if (!message.isEmpty()) {
            new Label(area, SWT.WRAP).setText(message);
        }
        StringBuilder text = new StringBuilder();
        // For command x started at t with result r, the block is "> x  (t)", a newline, r and an
        // empty line.
        for (TObject row : rows) {
            text.append("> ").append(row.get("command")).append("  (").append(row.get("started")).append(")\n")
                    .append(row.get("result")).append("\n\n");
        }
        Text output = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        output.setLayoutData(new GridData(GridData.FILL_BOTH));
        output.setFont(Fonts.CONSOLE2.getFont());
        output.setText(text.toString());
        return area;
    }
}
