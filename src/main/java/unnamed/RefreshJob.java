package unnamed;

import shop.BasePage;
import shop.TaskRunner;

/** Reads a page's rows again off the UI thread and shows them. */
class RefreshJob {
    private final BasePage page;

    RefreshJob(BasePage page) {
        this.page = page;
    }

    void start() {
        new TaskRunner(page, "Refresh").start();
    }
}
