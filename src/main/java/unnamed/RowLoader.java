/*
 * TaskRunner that reads a tape health page through the base, or through the given EditorHost2
 * instead. A null host is what picks the base path.
 */
package unnamed;

import shop.BasePage;
import shop.TaskRunner;

import tobject.TResult;

// Reads a page's rows off the UI thread and shows them when they are there.
class RowLoader extends TaskRunner {
    private final EditorHost2 host;

    RowLoader(TapeHealthPage page) {
        super(page, "Tape health", page.context);
        host = null;
    }

    RowLoader(EditorHost2 host, BasePage page, Session2 service) {
        super(page, "Search results", service);
        this.host = host;
    }

    @Override
    protected TResult read() {
        return host == null ? super.read() : host.read();
    }
}
