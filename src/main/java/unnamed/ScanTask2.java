/*
 * TaskRunner on the LinksPanel, titled with the serial of the host's context and using that
 * context as its session.
 */
package unnamed;

import shop.TaskRunner;

// Reads the cartridges of a tape library off the UI thread; one run of the library's tool at a time.
class ScanTask2 extends TaskRunner {
    ScanTask2(ChecksumPanel host, LinksPanel page) {
        super(page, "Cartridges of " + host.context.getSerial(), host.context);
    }
}
