/*
 * A dialog that reads the selected node from its server when its area is built and shows one text
 * box per FIELDS row, filled with the read values. On OK it sends one update node command with
 * only the changed values, then closes and has the page read again.
 */
package unnamed;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import shop.BasePage;
import shop.Widgets;

import tobject.TObject;

/** Edits the contact data of the node selected on a page on the node's server (update node); the page reads again. */
class RecordEditor extends Dialog {
    // the node's values that the editor offers, as the server names them, and the parameter that sets each
    private static final String[][] FIELDS = {{"CONTACT", "contact", "Contact"},
            {"EMAIL_ADDRESS", "emailaddress", "E-mail"}, {"DESCRIPTION", "description", "Description"}};

    private final BasePage page;
    private final Session2 server;
    private final String node;
    /**
     * One box per FIELDS row, in the same order: inputs[i] belongs to FIELDS[i].
     */
    private final Text[] inputs = new Text[FIELDS.length];
    /**
     * Stays empty when the read fails; okPressed compares the typed values against it.
     */
    private TObject current = new TObject();

    RecordEditor(BasePage page, Session2 server) {
        super(page.getShell());
        this.page = page;
        this.server = server;
        this.node = page.getSelected().get("NODE_NAME");
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Node " + node + " on " + server.getName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        try {
            // Only the first row of the answer is used.
            current = server.ask(Mode.NODES.command(node)).first();
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
        for (int i = 0; i < FIELDS.length; i++) {
            new Label(area, SWT.NONE).setText(FIELDS[i][2]);
            inputs[i] = new Text(area, SWT.BORDER);
            inputs[i].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            inputs[i].setText(current.get(FIELDS[i][0]));
        }
        return area;
    }

    @Override
    protected void okPressed() {
        String base = "update node " + node;
        StringBuilder command = new StringBuilder(base);
        // only the values changed: a node that could not be read keeps the values it has
        for (int i = 0; i < FIELDS.length; i++) {
            // Double quotes are removed because each value is sent inside double quotes; for
            // example, a contact typed as ops "A" team is sent as contact="ops A team".
            String value = inputs[i].getText().replace("\"", "");
            if (!value.equals(current.get(FIELDS[i][0])))
                command.append(' ').append(FIELDS[i][1]).append("=\"").append(value).append('"');
        }
        try {
            // When nothing differs, no command is sent, but the dialog still closes and the page
            // reads again.
            if (command.length() > base.length())
                server.ask(command.toString());
            // The dialog closes before the page reloads; on a failed command neither happens, and
            // the dialog stays open with the error shown.
            super.okPressed();
            page.reload(true);
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
    }
}
