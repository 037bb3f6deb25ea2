package unnamed;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

import shop.ComboField;
import shop.TextField;

import tobject.TResult;

/**
 * Host of the client node list: the server's session, the lists its filters offer (policy domains, file space
 * names) and the file spaces the file space filter looks in. NodeLoader fills the lists.
 */
class FormModel {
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
        parent.getDisplay().asyncExec(() -> new NodeLoader(this, page, session).run());
    }
}
