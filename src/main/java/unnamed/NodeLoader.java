package unnamed;

import java.util.ArrayList;

import shop.Task;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/** Reads the node list, the policy domains and all file spaces off the UI thread and hands them to the page. */
class NodeLoader extends Task {
    private final FormModel model;
    private final NodeSearchPage page;
    private final Session2 session;
    private TResult nodes;
    private TResult fileSpaces;
    private ArrayList<String> domains;
    private String error;

    NodeLoader(FormModel model, NodeSearchPage page, Session2 session) {
        this.model = model;
        this.page = page;
        this.session = session;
    }

    void run() {
        page.setBusy(true);
        start();
    }

    @Override
    protected void generate() {
        try {
            synchronized (session) {
                session.setMode(Mode.NODESSHORT);
                nodes = page.fetchRows();
                domains = session.getCategories();
                fileSpaces = session.getEntries();
            }
        } catch (ServiceException e) {
            error = e.getMessage();
        }
    }

    @Override
    protected void release() {
        if (page.isDisposed())
            return;
        page.setBusy(false);
        if (error != null) {
            Widgets.showError(error);
            return;
        }
        model.matcher = fileSpaces;
        model.options.clear();
        model.options.add(FormModel.ALL);
        model.options.addAll(domains);
        model.items.clear();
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
