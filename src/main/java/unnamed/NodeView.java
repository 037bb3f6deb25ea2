/*
 * open builds a node choice, whose first entry is empty, above a group that holds the node group
 * page. Choosing a node stores its name and reloads the page against the member list.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;

import shop.ComboField;
import shop.Widgets;

/** Host of the node group page: the node to show the groups of, chosen above the page. */
class NodeView {
    static final String[] COLUMNS = {"GROUP_NAME|Node group|160", "GROUP_DESC|Description|260",
            "CHG_TIME|Changed|150", "CHG_ADMIN|Changed by|120"};

    final Session2 session;
    String nodeName = "";

    NodeView(Session2 session) {
        this.session = session;
    }

    void open(Composite parent) {
        ArrayList<String> names = new ArrayList<>();
        names.add("");
        names.addAll(session.getItemNames());
        Composite top = Widgets.createGrid(parent, 2);
        ComboField nodes = new ComboField(top, "Node", names, "");
        Group group = new Group(parent, SWT.NONE);
        group.setLayout(Widgets.gridLayout(1, 2, 2));
        group.setLayoutData(new GridData(GridData.FILL_BOTH));
        group.setText("Node groups");
        // The page reads the session's current list, so the mode is set before the page is built
        // and set again before each reload, in case it was switched in the meantime.
        session.setMode(Mode.NODEGROUPMEMBER);
        NodeGroupPage page = new NodeGroupPage(this, group, COLUMNS, group);
        nodes.addListener(SWT.Selection, (Listener & Serializable) e -> {
            nodeName = nodes.getValue();
            session.setMode(Mode.NODEGROUPMEMBER);
            page.reload(true);
        });
    }
}
