/*
 * TaskRunner titled after the library; reading is left to the base.
 */
package unnamed;

import shop.TaskRunner;

// Reads the drives of a library off the UI thread.
class ScanTask extends TaskRunner {
    ScanTask(ExplorerPanel page, Session2 service, String library) {
        super(page, "Drives of " + library, service);
    }
}
