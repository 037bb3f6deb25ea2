/*
 * Passes the page and a fixed title to TaskRunner and adds nothing of its own.
 */
package unnamed;

import shop.TaskRunner;

/** Reads the kept reports again off the UI thread and shows them in the report list. */
class LoadTask extends TaskRunner {

    LoadTask(BasePanelView page) {
        super(page, "Sent mails");
    }
}
