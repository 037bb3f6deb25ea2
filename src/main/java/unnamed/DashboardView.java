/*
 * Shows one server's key figures in a four-column group above its charts and refreshes them on a
 * timer thread. createContent reads the figures once, builds the ChartPanel and then starts
 * Updater. Each Updater round releases the session, reads a fresh map and passes it to show, which
 * rebuilds the labels. refresh stops the thread and releases the session when the view closes.
 */
package unnamed;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

import app.Startup;
import shop.TimedThread;

/** Dashboard of one server: its key figures, read again every five minutes, and the charts of its stored statistics. */
class DashboardView {

    /**
     * Five minutes in milliseconds (300000 / 60000 = 5), passed to TimedThread as both of its
     * timing arguments.
     */
    private static final int INTERVAL = 300000;

    private final Integer recordId;
    private final Context session;
    private Group figures;
    private Updater updater;

    DashboardView(Integer recordId) throws ServiceException {
        this.recordId = recordId;
        this.session = new Context(Startup.sessionStore.load(recordId));
    }

    Composite createContent(Composite parent) throws ServiceException {
        Composite root = new CloseComposite(this, parent, SWT.NONE);
        root.setLayout(new GridLayout(1, false));
        root.setLayoutData(new GridData(GridData.FILL_BOTH));
        figures = new Group(root, SWT.NONE);
        figures.setText(session.getTitle());
        figures.setLayout(new GridLayout(4, false));
        figures.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The group must exist before show runs, because show replaces its children.
        show(read());
        Composite charts = new Composite(root, SWT.NONE);
        charts.setLayout(new GridLayout(1, false));
        charts.setLayoutData(new GridData(GridData.FILL_BOTH));
        new ChartPanel(recordId).createContent(charts);
        updater = new Updater();
        updater.start();
        return root;
    }

    private Map<String, String> read() throws ServiceException {
        // A LinkedHashMap keeps the order of the puts, and that is the order in which the label
        // pairs appear.
        Map<String, String> values = new LinkedHashMap<>();
        values.put("Server", session.getName());
        // Any non-empty server info counts as connected.
        values.put("Connected", session.getServerInfo().isEmpty() ? "no" : "yes");
        values.put("Database used (MB)", String.valueOf(session.getAvgPrice()));
        values.put("Active log used (MB)", String.valueOf(session.getEdgePrice()));
        // longValue drops the fraction, so 2.9 shows as 2.
        values.put("Failed events (24 h)", String.valueOf(session.getRisk().longValue()));
        values.put("Missed events (24 h)", String.valueOf(session.getExposure().longValue()));
        values.put("Failed activities (24 h)", String.valueOf(session.getCancelledCount(true)));
        values.put("Sessions", String.valueOf(session.getOpenCount()));
        values.put("Processes", String.valueOf(session.getClosedCount()));
        values.put("Days since database backup", String.valueOf(session.getOverdueDays()));
        values.put("Updated", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        return values;
    }

    private void show(Map<String, String> values) {
        // Old labels are disposed first; otherwise each refresh would append another set of pairs.
        for (Control child : figures.getChildren()) {
            child.dispose();
        }
        // Two labels per entry in a four-column grid put two name and value pairs on each row.
        values.forEach((name, value) -> {
            new Label(figures, SWT.NONE).setText(name + ":");
            Label label = new Label(figures, SWT.NONE);
            label.setText(value);
            label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        });
        figures.getParent().layout(true, true);
    }

    // called when the dashboard closes: ends the updates and drops what the session has read
    void refresh() {
        if (updater != null) {
            updater.requestStop();
        }
        session.release();
    }

    private class Updater extends TimedThread {
        private Map<String, String> values;

        Updater() {
            super("dashboard-" + recordId, INTERVAL, INTERVAL);
        }

        @Override
        protected void work() {
            try {
                // Releasing first makes read query the server rather than return what the session
                // kept from the last round.
                session.release();
                values = read();
            } catch (ServiceException e) {
                // Null tells update to keep the figures already shown rather than clear them after
                // a failed read.
                values = null;
            }
        }

        @Override
        protected void update() {
            // Only the map that the last work stored is shown, and nothing is shown once the group
            // is disposed.
            if (values != null && !figures.isDisposed()) {
                show(values);
            }
        }

        @Override
        protected boolean shouldContinue() {
            // Answers false once the group is disposed, even if refresh never called requestStop.
            return !figures.isDisposed();
        }

        @Override
        protected void onBegin() {
        }

        @Override
        protected void onFinish() {
        }
    }
}
