/*
 * Runs a one-step licence check inside a progress dialog. runTask records the verdict of verify
 * and reports it as the single step. openDialog succeeds only when the dialog itself succeeded and
 * the verdict was positive. Because verify always logs a warning and returns false, openDialog
 * always returns false.
 */
package unnamed;

import java.util.logging.Level;

import app.AppLogger;

import shop.ProgressDialog;

// Asks the licence server whether the tape library with this serial number may be managed with this key.
// The licence server is a stand-in that refuses every request, so the check never passes.
class LicenseCheck extends ProgressDialog {
    private final String serial;
    private final String key;
    /**
     * Written by runTask and read by openDialog. Being volatile, the write is seen even when the
     * two run on different threads. It stays false until runTask has run.
     */
    private volatile boolean accepted = false;

    LicenseCheck(ChecksumPanel host, String serial, String key) {
        super("Licence", "Licence of the tape library " + serial);
        // A null serial or key becomes an empty string before verify and the progress message see
        // it.
        this.serial = serial == null ? "" : serial;
        this.key = key == null ? "" : key;
    }

    @Override
    protected void runTask() {
        setTotal(1);
        accepted = verify(serial, key);
        advance(accepted ? "licensed" : "no licence for the library " + serial);
    }

    @Override
    public boolean openDialog() {
        return super.openDialog() && accepted;
    }

    // The licence-server stand-in: it grants no serial number and no key.
    static boolean verify(String serial, String key) {
        AppLogger.LOGGER_MAIN.write(Level.WARNING, "licence refused for serial '" + serial + "'");
        return false;
    }
}
