/*
 * Builds and sends the server commands for client nodes and builds the node list page. The query
 * methods only return command strings for callers to send. update, removeLink and updateEndpoint
 * send at once through the session Checks2.current() returns, so use() must have set that session
 * first. createPage lists the session's item names and opens ServerSettingsPage for the picked
 * one.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;

import shop.Widgets;

import tobject.TObject;

/**
 * The commands that change a client node's definition: its parameters, whether it is locked, its node groups and
 * its address. Those that run at once run on the server the user's current node form edits (use()); the console's
 * record of the node's client service is kept in the store under kind targetType.
 */
final class Cipher5 {
    static final String sourceType = "CLIENT_SERVICE";
    static final String targetType = "NODE";

    private Cipher5() {
    }

    // the server of the form the user opened last in this browser session
    static void use(Session2 session) {
        Checks2.use(session);
    }

    /**
     * Read on every send, so each command goes to whatever session use() set last.
     */
    private static Session2 session() throws ServiceException {
        return Checks2.current();
    }

    /**
     * Sends the whole changed object only when at least one PARAM. key differs from original;
     * changes to other keys alone send nothing. Example: original PARAM.A=1 and changed PARAM.A=2
     * give one update node command named by changed's NAME.
     */
    static void update(TObject original, TObject changed) throws ServiceException {
        boolean any = false;
        for (var e : changed)
            if (e.getKey().startsWith("PARAM.") && !e.getValue().stringValue.equals(original.get(e.getKey())))
                any = true;
        if (any)
            session().ask(QueryDialog.command("update node", changed.get("NAME"), changed));
    }

    static String enableQuery(String node) {
        return "unlock node " + node;
    }

    static String disableQuery(String node) {
        return "lock node " + node;
    }

    static String addLinkQuery(String group, String node) {
        return "define nodegroupmember " + group + " " + node;
    }

    static void removeLink(String group, String node) throws ServiceException {
        session().ask("delete nodegroupmember " + group + " " + node);
    }

    // the address the server contacts the node's scheduler at
    static void updateEndpoint(String node, String host, int port) throws ServiceException {
        // A port of zero or less leaves lladdress out: host h and port 1500 give update node N
        // hladdress=h lladdress=1500, while port 0 gives only hladdress=h.
        session().ask("update node " + node + " hladdress=" + host + (port > 0 ? " lladdress=" + port : ""));
    }

    static void createPage(TreeMenuPage menu, Composite parent) throws ServiceException {
        menu.session.setMode(Mode.NODES);
        Composite page = Widgets.createComposite(parent, 1);
        page.setLayoutData(new GridData(GridData.FILL_BOTH));
        List nodes = new List(page, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        nodes.setLayoutData(new GridData(GridData.FILL_BOTH));
        menu.session.getItemNames().forEach(nodes::add);
        // Double click and the Settings button share this listener. With nothing selected it does
        // nothing, and a failed lookup or dialog shows the error instead of throwing.
        Listener open = (Listener & Serializable) e -> {
            if (nodes.getSelectionCount() == 0)
                return;
            try {
                new ServerSettingsPage(menu.session, menu.session.lookup(nodes.getSelection()[0])).openDialog();
            } catch (ServiceException ex) {
                Widgets.showError(ex.getMessage());
            }
        };
        nodes.addListener(SWT.DefaultSelection, open);
        Widgets.createButton(page, "Settings...").addListener(SWT.Selection, open);
    }
}
