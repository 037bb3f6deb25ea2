/*
 * Shows the session's answer to the status command in a read-only scrolling text box that fills a
 * 720 by 560 dialog titled with the session's name. The request is a direct call made while the
 * dialog area is built, so the dialog shows its content only after the session has answered.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import shop.BaseDialog;
import shop.Fonts;

class AboutDialog extends BaseDialog {

    private final Session2 session;

    AboutDialog(Session2 session) {
        super("About " + session.getName(), 720, 560);
        this.session = session;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_BOTH));
        text.setFont(Fonts.CONSOLE2.font());
        text.setText(session.request(Mode.STATUS.command()));
        return text;
    }
}
