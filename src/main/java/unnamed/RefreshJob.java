/*
 * Runs as a page task named Refresh; everything else comes from TaskRunner.
 */
package unnamed;

import shop.BasePage;
import shop.TaskRunner;

/** Reads a page's rows again off the UI thread and shows them. */
class RefreshJob extends TaskRunner {
    RefreshJob(BasePage page) {
        super(page, "Refresh");
    }
}
