/*
 * Asks the user, then makes the collector run the report of every stored server and compares the
 * stored entries before and after. Only a grown entry count counts as a change: values then holds
 * the first entry after the run and run returns true. Otherwise the user is told why nothing
 * happened and values stays as it was.
 */
package unnamed;

import app.Startup;
import app.VMwareCollector;

import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/** Runs the mail reports of all servers now, as the collector does on each pass; a change of a check is mailed and kept. */
class ResultChecker {
    private TObject values = new TObject();

    boolean run() {
        if (!Widgets.confirm("Run reports", "Run the mail reports of all servers now?"))
            return false;
        // Without a stored lookup there is nothing to run, so no server is touched.
        if (Startup.sessionStore.getLookup().isEmpty()) {
            Widgets.showWarning("No report definition is stored (New report definition...).");
            return false;
        }
        TResult before = Startup.sessionStore.loadEntries();
        for (TObject server : Startup.sessionStore.findAll())
            VMwareCollector.runReport(server);
        TResult after = Startup.sessionStore.loadEntries();
        if (after.isEmpty() || after.size() <= before.size()) {
            Widgets.showInfo("No check changed its state: no new report was sent.");
            return false;
        }
        values = after.first();
        return true;
    }

    TObject getValues() {
        return values;
    }
}
