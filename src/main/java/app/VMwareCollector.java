/*
 * A periodic task. On each pass it walks every server the session store lists, skips the disabled
 * ones, syncs each server and then runs every report definition against it. A shared pass counter
 * sets how much each sync does. Status and main syncs run every pass, full and report syncs every
 * sixth pass, and the daily sync every 144th. Pass 0 does everything.
 */
package app;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import shop.func.PeriodicTask;

import tobject.TObject;

import unnamed.ReportJob;
import unnamed.ShopSyncTask;

/** The data collector: fills the store from each enabled backup server every pass (ten minutes). */
public class VMwareCollector extends PeriodicTask {
    private static final int PASS_MINUTES = 10;
    private static final int HOURLY = 6;
    private static final int DAILY = 144;
    private static final AtomicInteger counter = new AtomicInteger();

    public VMwareCollector() {
        // The first argument is 10 × 60000 = 600000 ms, ten minutes; the meaning of the 60000 ms
        // argument is defined by PeriodicTask.
        super("collector", PASS_MINUTES * 60_000, 60_000);
    }

    /** The next pass collects everything, as on the first one. */
    public static void resetCounter() {
        counter.set(0);
    }

    @Override
    protected boolean canRun() {
        return !Startup.stopping && Startup.sessionStore != null;
    }

    @Override
    protected void execute() {
        // getAndIncrement gives 0 on the first pass. With ten-minute passes, 6 passes make an hour
        // and 144 make a day: pass 12 runs the hourly syncs, and pass 144 runs both the hourly and
        // the daily ones.
        int pass = counter.getAndIncrement();
        for (TObject server : Startup.sessionStore.findAll()) {
            // A server without an "enabled" key counts as enabled.
            if (server.hasKey("enabled") && !server.getBool("enabled"))
                continue;
            collect(server, pass);
            runReport(server);
        }
    }

    private static void collect(TObject server, int pass) {
        // A failure is logged and swallowed, so the loop goes on with the report run and then the
        // next server.
        try {
            ShopSyncTask sync = new ShopSyncTask(server);
            sync.runStatusSync();
            sync.runMainSync();
            if (pass % HOURLY == 0) {
                sync.runFullSync();
                sync.runReportSync();
            }
            if (pass % DAILY == 0)
                sync.runDailySync();
        } catch (RuntimeException e) {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, server.get("name") + ": collecting failed: " + e.getMessage());
        }
    }

    public static void runReport(TObject server) {
        try {
            for (TObject definition : Startup.sessionStore.getLookup()) {
                ReportJob job = ReportJob.of(Startup.sessionStore.load(definition.get("name")), server);
                job.run();
                job.runAll();
            }
        } catch (RuntimeException e) {
            AppLogger.LOGGER_COLL.write(Level.SEVERE, server.get("name") + ": report failed: " + e.getMessage());
        }
    }
}
