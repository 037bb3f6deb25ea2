package unnamed;

import java.io.Serializable;
import java.util.List;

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

/**
 * Closable tab with the live console output of a server and a line to run commands.
 */
public class ConsoleTab extends BaseTab {
    private final Session2 session;
    private Text output;
    private String last;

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
        data.horizontalSpan = 3;
        output.setLayoutData(data);
        output.setFont(Fonts.CONSOLE2.font());
        Text command = new Text(content, SWT.SINGLE | SWT.BORDER);
        command.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        command.setFont(Fonts.CONSOLE2.font());
        Button run = new Button(content, SWT.PUSH);
        run.setText("Run");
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

    // fetches the console lines every ten seconds and appends those not shown yet
    private class Poller extends TimedThread {
        private List<String> lines = List.of();

        Poller() {
            super("console-" + session.getName(), 10000);
        }

        @Override
        protected void work() {
            try {
                lines = session.getLines();
            } catch (ServiceException e) {
                // the console did not answer this time: keep what is shown
            }
        }

        @Override
        protected void update() {
            if (output.isDisposed() || lines.isEmpty()) {
                return;
            }
            // the lines after the last one shown (all of them when it has left the window)
            int from = last == null ? 0 : lines.lastIndexOf(last) + 1;
            StringBuilder text = new StringBuilder();
            for (String line : lines.subList(from, lines.size())) {
                text.append(line).append(System.lineSeparator());
            }
            last = lines.get(lines.size() - 1);
            if (text.length() > 0) {
                output.append(text.toString());
            }
        }

        @Override
        protected boolean shouldContinue() {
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
