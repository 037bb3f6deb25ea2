/*
 * Fills in the host's two missing results while holding the lock on its context, then opens the
 * dialog on the host.
 */
package unnamed;

// Compares the cartridges of a tape library with the volumes of a backup server: reads what the comparison
// needs from the library's tool when it is not there yet, then opens the comparison.
class Verifier implements Runnable {
    private final ChecksumPanel host;

    Verifier(ChecksumPanel host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Worker also locks host.context, so these reads never overlap a status read; a result
        // that is already set is kept and not read again.
        synchronized (host.context) {
            if (host.thirdResult == null)
                host.thirdResult = host.context.readRecords();
            if (host.fourthResult == null)
                host.fourthResult = host.context.readSummary();
        }
        new ItemSyncDialog(host).open();
    }
}
