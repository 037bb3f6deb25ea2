/*
 * Shows a server console in a tab. buildContent lays out an output area, a command line and
 * buttons, then starts a Poller that appends activity log lines until the output is disposed.
 * Typed commands and polled log lines write to the same output area. The poller is started only by
 * buildContent, after output exists.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import shop.Fonts;
import shop.ImageCache;
import shop.TimedThread;

import tobject.TObject;
import tobject.TResult;

/** Closable tab with the live console output of a server and a line to run commands. */
public class ConsoleTab extends BaseTab {
    private final Session2 session;
    private Text output;

    public ConsoleTab(CTabFolder folder, Session2 session) {
        super(folder, TabType.CONSOLE, session.getName());
        this.session = session;
        setShowClose(true);
        setImage(ImageCache.getImage("console"));
    }

    public void buildContent() {
        content = new Composite(getParent(), SWT.NONE);
        content.setLayout(new GridLayout(3, false));
        output = new Text(content, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        GridData data = new GridData(GridData.FILL_BOTH);
        // The output spans all three columns; the command line, Run and Last hour share the row
        // below it.
        data.horizontalSpan = 3;
        output.setLayoutData(data);
        output.setFont(Fonts.CONSOLE2.font());
        Text command = new Text(content, SWT.SINGLE | SWT.BORDER);
        command.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        command.setFont(Fonts.CONSOLE2.font());
        Button run = new Button(content, SWT.PUSH);
        run.setText("Run");
        // Enter in the command line and the Run button share this listener. A blank line is
        // ignored; otherwise the command is echoed with "> ", its reply follows, and the line is
        // cleared.
        Listener runCommand = (Listener & Serializable) event -> {
            String line = command.getText().trim();
            if (!line.isEmpty()) {
                output.append("> " + line + System.lineSeparator());
                output.append(session.request(line) + System.lineSeparator());
                command.setText("");
            }
        };
        command.addListener(SWT.DefaultSelection, runCommand);
        run.addListener(SWT.Selection, runCommand);
        Button log = new Button(content, SWT.PUSH);
        log.setText("Last hour");
        log.addListener(SWT.Selection, (Listener & Serializable) event -> new TextDialog(session).open());
        setControl(content);
        new Poller().start();
    }

    // fetches the activity log rows every ten seconds and appends those not shown yet, keyed as ColumnRefresher does
    private class Poller extends TimedThread {
        /**
         * Grows with every distinct key for the life of the tab, so each log line shows once, and
         * lines with equal time and text show only once.
         */
        private final Set<String> shown = new HashSet<>();
        private TResult rows;

        Poller() {
            super("console-" + session.getName(), 10000);
        }

        @Override
        protected void work() {
            try {
                rows = session.ask(Mode.ACTLOG.command());
            } catch (ServiceException e) {
                // the console did not answer this time: keep what is shown
                rows = null;
            }
        }

        @Override
        protected void update() {
            if (output.isDisposed() || rows == null) {
                return;
            }
            // New lines are gathered first and appended in one call; the first poll shows every
            // returned row.
            StringBuilder text = new StringBuilder();
            for (TObject row : rows) {
                if (shown.add(ColumnRefresher.key(row))) {
                    text.append(row.get("DATE_TIME")).append("  ").append(row.get("MESSAGE")).append(System.lineSeparator());
                }
            }
            if (text.length() > 0) {
                output.append(text.toString());
            }
        }

        @Override
        protected boolean shouldContinue() {
            // Stops once the tab's output area is gone, and also if output was never built.
            return output != null && !output.isDisposed();
        }

        @Override
        protected void onBegin() {
        }

        @Override
        protected void onFinish() {
        }
    }
}
