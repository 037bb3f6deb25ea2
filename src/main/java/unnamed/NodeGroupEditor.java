/*
 * fillContent collects the distinct group names from the session's sixth rows and disables OK
 * while the view has no node chosen. checkInput upper-cases the typed group and defines it, with
 * an optional description, when it is not among the known names; it then adds the node as a
 * member. On success it refreshes both node group lists and reloads the page.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

import shop.ResultDialog;
import shop.TextField;
import shop.TextField2;
import shop.Widgets;

import tobject.TObject;

/** Puts the chosen node into a node group, defining the group first if it is new. */
class NodeGroupEditor extends ResultDialog {
    private final NodeView view;
    private final NodeGroupPage page;
    private final Session2 session;
    private final ArrayList<String> groups = new ArrayList<>();
    private TextField group;
    private TextField2 description;

    NodeGroupEditor(NodeView view, NodeGroupPage page, Session2 session) {
        super("Node group");
        this.view = view;
        this.page = page;
        this.session = session;
    }

    @Override
    protected void fillContent(Composite container) {
        setAreaTitle(view.nodeName.isEmpty() ? "Choose a node first" : "Add node " + view.nodeName + " to a node group");
        try {
            for (TObject row : session.fetchSixthRows())
                if (!groups.contains(row.get("NODE_GROUP_NAME")))
                    groups.add(row.get("NODE_GROUP_NAME"));
        } catch (ServiceException e) {
            setMessage(e.getMessage());
        }
        Composite grid = Widgets.createGrid(container, 2);
        group = new TextField(grid, "Node group", groups, "");
        description = new TextField2(grid, "Description of a new group", "", 255);
        setOkEnabled(!view.nodeName.isEmpty());
    }

    @Override
    protected boolean checkInput() {
        if (!isInputValid(group))
            return false;
        // For example, typing " grp1 " looks up and uses GRP1.
        String name = group.getText().trim().toUpperCase();
        try {
            // An error in either command is shown on the group field and returns false before any
            // refresh.
            if (!groups.contains(name))
                session.findResult("define nodegroup " + NodeDialog.arg(name)
                        + (description.getInput().isEmpty() ? "" : " desc=" + NodeDialog.arg(description.getInput())));
            setResult(session.findResult("define nodegroupmember " + NodeDialog.arg(name) + " " + NodeDialog.arg(view.nodeName)));
        } catch (ServiceException e) {
            showValidationError(group.getControl(), e.getMessage());
            return false;
        }
        // Both lists are refreshed, since the command may add a group and always adds a member
        // row.
        session.refresh(Mode.NODEGROUP);
        session.refresh(Mode.NODEGROUPMEMBER);
        page.reload(true);
        setSaveOnOk(true);
        return true;
    }
}
