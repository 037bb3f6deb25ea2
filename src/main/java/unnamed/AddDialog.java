/*
 * Builds a "define clientaction" command from the form and runs it on the session. checkInput()
 * assembles the node list, the action and the optional objects and options, and reports any server
 * error at the nodes field. After a successful run it refreshes the session's event list.
 */
package unnamed;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.ComboField;
import shop.ResultDialog;
import shop.TextField;
import shop.TextField2;
import shop.Widgets;

/** Starts an action on client nodes now: the server defines a one-time schedule, and its event joins the list. */
class AddDialog extends ResultDialog {
    /**
     * Values offered by the Action combo; the form preselects "incremental".
     */
    private static final List<String> ACTIONS = List.of("incremental", "selective", "archive", "restore", "retrieve",
            "imagebackup", "command", "macro");
    private final Session2 session;
    private TextField nodes;
    private ComboField action;
    private TextField2 objects;
    private TextField2 options;

    AddDialog(Session2 session) {
        super("Client action");
        this.session = session;
    }

    @Override
    protected void fillContent(Composite container) {
        setAreaTitle("Run an action on client nodes of " + session.getName());
        Composite grid = Widgets.createGrid(container, 2);
        nodes = new TextField(grid, "Nodes", session.getItemNames(), "");
        action = new ComboField(grid, "Action", ACTIONS, "incremental");
        objects = new TextField2(grid, "Objects", "", 500);
        options = new TextField2(grid, "Options", "", 500);
    }

    @Override
    protected boolean checkInput() {
        if (!isInputValid(nodes))
            return false;
        // Whitespace and commas between node names collapse to single commas: "n1, n2  n3" with
        // the default action gives "define clientaction n1,n2,n3 action=incremental".
        String command = "define clientaction " + nodes.getText().trim().replaceAll("[\\s,]+", ",") + " action=" + action.getValue();
        // Objects and options are added only when filled, each passed through NodeDialog.arg.
        if (!objects.getInput().isEmpty())
            command += " objects=" + NodeDialog.arg(objects.getInput());
        if (!options.getInput().isEmpty())
            command += " options=" + NodeDialog.arg(options.getInput());
        try {
            setResult(session.findResult(command));
        } catch (ServiceException e) {
            // The server's error is shown at the nodes field, and returning false keeps the dialog
            // open.
            showValidationError(nodes.getControl(), e.getMessage());
            return false;
        }
        // Reloads the events so the one-time schedule the command defined shows up in the list.
        session.refresh(Mode.EVENTS);
        setSaveOnOk(true);
        return true;
    }
}
