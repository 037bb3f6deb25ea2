/*
 * read switches the session to the short node list under its lock, fetches the rows through the
 * page on the display, and stores the domains and file spaces in fields. show then fills the form
 * model from those fields and hands the nodes to the page, so read must run before show.
 */
package unnamed;

import java.util.ArrayList;

import shop.TaskRunner;

import tobject.TObject;
import tobject.TResult;

/** Reads the node list, the policy domains and all file spaces off the UI thread and hands them to the page. */
class NodeLoader extends DataLoader {
    private final FormModel model;
    private final NodeSearchPage page;
    private final Session2 session;
    private TResult fileSpaces;
    private ArrayList<String> domains;

    NodeLoader(FormModel model, NodeSearchPage page, Session2 session) {
        super(page);
        this.model = model;
        this.page = page;
        this.session = session;
    }

    void run() {
        load();
    }

    @Override
    TResult read() throws ServiceException {
        // Locking the session keeps the mode switch and the three reads from interleaving with
        // other code that locks the same session.
        synchronized (session) {
            session.setMode(Mode.NODESSHORT);
            TResult nodes = TaskRunner.load(page.getOwner().getDisplay(), page::fetchRows);
            domains = session.getCategories();
            fileSpaces = session.getEntries();
            return nodes;
        }
    }

    @Override
    void show(TResult nodes) {
        model.matcher = fileSpaces;
        model.options.clear();
        model.options.add(FormModel.ALL);
        model.options.addAll(domains);
        model.items.clear();
        // File space names are added once each, in the order they first appear.
        for (TObject fs : fileSpaces)
            if (!model.items.contains(fs.get("FILESPACE_NAME")))
                model.items.add(fs.get("FILESPACE_NAME"));
        if (model.combo != null)
            model.combo.refreshItems();
        if (model.textField != null)
            model.textField.setItems(model.items);
        page.showRows(nodes);
    }
}
