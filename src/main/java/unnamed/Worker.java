/*
 * On each timed cycle it reads the library status under the lock on host.context and hands it to
 * the host's HashPanel, and it stops once the status tab is gone.
 */
package unnamed;

import shop.TimedThread;

import tobject.TResult;

// Reads a tape library's status at an interval while its view is open and shows it on the status tab.
class Worker extends TimedThread {
    private final ChecksumPanel host;
    /**
     * Written by work and read by update; it is null until the first read is done.
     */
    private TResult status;

    Worker(ChecksumPanel host, String name, int interval, int initialDelay) {
        super(name, interval, initialDelay);
        this.host = host;
    }

    @Override
    protected void work() {
        synchronized (host.context) {
            status = host.context.readStatus();
        }
    }

    @Override
    protected void update() {
        // The tab is checked again here, and a host panel of another kind leaves the reading
        // unused.
        if (shouldContinue() && host.hashPanel instanceof HashPanel panel) {
            panel.latest = status;
            host.refresh();
        }
    }

    @Override
    protected boolean shouldContinue() {
        return host.hashTab != null && !host.hashTab.isDisposed();
    }

    @Override
    protected void onBegin() {
        // the tab shows what it has until the first read is done
    }

    @Override
    protected void onFinish() {
        // nothing to release
    }
}
