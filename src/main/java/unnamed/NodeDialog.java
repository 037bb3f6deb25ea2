/*
 * fillContent builds the fields and fills the domain choices from the session's categories,
 * showing any error as the message. checkInput builds a register node command from the quoted
 * inputs and sends it; on success it refreshes the short node list and lets OK save. A failed
 * command shows its message on the name field and returns false.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.ComboField;
import shop.ResultDialog;
import shop.TextField2;
import shop.Widgets;

/** Registers a new client node on the server: name, password, policy domain and contact. */
class NodeDialog extends ResultDialog {
    private final Session2 session;
    private TextField2 name;
    private TextField2 password;
    private TextField2 contact;
    private ComboField domain;

    NodeDialog(Session2 session) {
        super("Register node");
        this.session = session;
    }

    /**
     * Trims the value and strips double quotes, then quotes it when it is empty or holds a space
     * or an equals sign. For example, my node becomes "my node", a=b becomes "a=b", NODE1 stays
     * NODE1, and null becomes "".
     */
    static String arg(String value) {
        String v = value == null ? "" : value.trim().replace("\"", "");
        return v.isEmpty() || v.contains(" ") || v.contains("=") ? "\"" + v + "\"" : v;
    }

    @Override
    protected void fillContent(Composite container) {
        setAreaTitle("Register a client node on " + session.getName());
        Composite grid = Widgets.createGrid(container, 2);
        name = new TextField2(grid, "Node name", "", 64).required();
        password = new TextField2(grid, "Password", "", 64);
        password.getControl().setEchoChar('*');
        List<String> domains = new ArrayList<>();
        try {
            domains.addAll(session.getCategories());
        } catch (ServiceException e) {
            setMessage(e.getMessage());
        }
        domain = new ComboField(grid, "Policy domain", domains, "STANDARD");
        contact = new TextField2(grid, "Contact", "", 255);
        name.getControl().setFocus();
    }

    @Override
    protected boolean checkInput() {
        if (!isInputValid(name) || !isInputValid(password))
            return false;
        String command = "register node " + arg(name.getInput()) + " " + arg(password.getInput());
        // The domain and contact parameters are added only when they are non-empty.
        if (!domain.getValue().isEmpty())
            command += " domain=" + arg(domain.getValue());
        if (!contact.getInput().isEmpty())
            command += " contact=" + arg(contact.getInput());
        try {
            setResult(session.findResult(command));
        } catch (ServiceException e) {
            showValidationError(name.getControl(), e.getMessage());
            return false;
        }
        session.refresh(Mode.NODESSHORT);
        setSaveOnOk(true);
        return true;
    }
}
