/*
 * open builds the node page first and queues a NodeLoader on the display, so the filter lists are
 * filled after the page stands. addEditors adds four toolbar items. Each item opens a dialog and
 * passes its return code to the page's display method. Errors from a dialog are shown rather than
 * passed on.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;

import shop.BasePage;
import shop.ComboField;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/** Host of the client node list: its session and the lists its filters offer, which NodeLoader fills. */
class FormModel {
    /**
     * This is the first entry of options, which the constructor adds before any domains.
     */
    static final String ALL = "*";
    static final String[] COLUMNS = {"NODE_NAME|Node|160", "PLATFORM_NAME|Platform|120", "DOMAIN_NAME|Domain|120",
            "LOCKED|Locked|60|C", "LASTACC_TIME|Last access|150"};

    final Session2 session;
    // the domain filter's entries, the first one for all domains
    final ArrayList<String> options = new ArrayList<>();
    // the file space names the text filter offers
    final ArrayList<String> items = new ArrayList<>();
    // the file spaces of all nodes: a node passes the text filter if it has one of that name
    TResult matcher = new TResult();
    ComboField combo;
    TextField textField;

    FormModel(Session2 session) {
        this.session = session;
        options.add(ALL);
    }

    // shows the node list; the filter lists follow once the page stands
    void open(Composite parent) {
        NodeSearchPage page = new NodeSearchPage(this, parent, COLUMNS);
        // asyncExec runs the loader after the current event has finished, so the page already
        // exists when the loader fills it.
        parent.getDisplay().asyncExec(() -> new NodeLoader(this, page, session).run());
    }

    /**
     * Editors are Serializable like the listeners that hold them, and open returns the dialog's
     * return code.
     */
    interface Editor extends Serializable {
        int open() throws ServiceException;
    }

    void addEditors(ToolBar bar, TObject node, BasePage page) {
        add(bar, page, "Edit...", () -> {
            // The node opens in a Context built from the server record and set to the NODES mode.
            Context nodes = new Context(session.getServerRecord());
            nodes.setMode(Mode.NODES);
            return new SessionPage(nodes, node).open();
        });
        add(bar, page, "Options...", () ->
                Checks2.open(new PageSettingsPanel(session, node.get("NODE_NAME")), "update node"));
        add(bar, page, "Associate...", () ->
                Checks2.open(new FilterEditor(session, node.get("NODE_NAME")), "define association"));
        // The selected rows are read when the item is clicked, not when the toolbar is built.
        add(bar, page, "Associate the selected nodes...", () -> Checks2.open(new SearchCriteriaEditor(session,
                page.getSelectedRows().getColumnValues("NODE_NAME")), "define association"));
    }

    private static void add(ToolBar bar, BasePage page, String text, Editor editor) {
        Widgets.createToolItem(bar, text).addListener(SWT.Selection, (Listener & Serializable) e -> {
            try {
                // When open throws, page.display is not called and only the message is shown.
                page.display(editor.open());
            } catch (ServiceException ex) {
                Widgets.showError(ex.getMessage());
            }
        });
    }
}
