/*
 * Defines a task over the host's context, titled History of with the context's serial, on the
 * given page.
 */
package unnamed;

import shop.TaskRunner;

// Reads the history of a tape library off the UI thread; one run of the library's tool at a time.
class SummaryTask extends TaskRunner {
    SummaryTask(ChecksumPanel host, DetailsPanel page) {
        super(page, "History of " + host.context.getSerial(), host.context);
    }
}
