/*
 * A task runner on the page, titled "Reports by date". startDetail fills the host's loadedRows
 * with visibleServers() and only then starts the task.
 */
package unnamed;

import shop.TaskRunner;

/** Reads the reports of the chosen dates off the UI thread; startDetail() first reads which servers the user may see. */
class DetailTask2 extends TaskRunner {
    private final BrowserPanelView page;

    DetailTask2(BrowserPanelView page) {
        super(page, "Reports by date");
        this.page = page;
    }

    void startDetail() {
        page.host.loadedRows = page.host.visibleServers();
        start();
    }
}
