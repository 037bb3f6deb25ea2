package unnamed;

import shop.BasePage;
import shop.TaskRunner;

// Reads a page's rows off the UI thread and shows them when they are there.
class RowLoader extends TaskRunner {
    RowLoader(TapeHealthPage page) {
        super(page, "Tape health", page.context);
    }

    // a page of a host that reads through a server connection: runs of that connection never overlap
    RowLoader(Object host, BasePage page, Object service) {
        super(page, "Search results", service);
    }
}
