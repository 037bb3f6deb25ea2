/*
 * Opens a dialog that puts the text in a Browser when it starts with "<" after trimming, and
 * otherwise in a read-only, scrolled text field in the console font.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import shop.BaseDialog;
import shop.Fonts;

/** Shows a kept report: an HTML report as a page, any other text as it is. */
class ViewerDialog extends BaseDialog {
    private final String content;

    ViewerDialog(String content, String title) {
        super(title, 900, 650);
        // Null becomes empty so the trim and startsWith checks below cannot fail; an empty report
        // shows as an empty text field.
        this.content = content == null ? "" : content;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Only the first non-blank character decides, so any markup, HTML or not, goes to the
        // Browser.
        if (content.trim().startsWith("<")) {
            Browser browser = new Browser(area, SWT.NONE);
            browser.setLayoutData(new GridData(GridData.FILL_BOTH));
            browser.setText(content);
        } else {
            Text text = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
            text.setLayoutData(new GridData(GridData.FILL_BOTH));
            text.setFont(Fonts.CONSOLE2.getFont());
            text.setText(content);
        }
        return area;
    }
}
