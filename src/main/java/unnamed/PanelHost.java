/*
 * Reports dialog with three tabs over the console's store: sent mails, collector figures between
 * two dates, and the events of one server. The constructor picks the server, opens a Context on it
 * in events mode and works out which servers the user may see, all before any page is built.
 * createDialogArea builds each page in its own tab and keeps activePage pointing at the page of
 * the selected tab. A static int array is shared by all instances through the static accessors.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.Startup;
import app.auth.SessionState;

import shop.BasePage;
import shop.ConfigFlag;
import shop.DatePicker;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/** The kept reports the header menu opens: sent mails, the collector's figures of a date range, one server's events. */
public class PanelHost extends Dialog {
    /**
     * Static, so its value carries over from one dialog to the next; it starts empty.
     */
    private static int[] state = new int[0];

    // the server the event report reads; null when the store holds no server
    final Session2 service;
    BasePage activePage;
    BrowserPanelView browserPage;
    // the servers the user may see: a report shows when all its servers are among them
    TResult loadedRows;

    /** Takes a row of the store's servers, or null for the store's first one. */
    public PanelHost(TObject server) {
        super(Display.getCurrent().getActiveShell());
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
        // A null or empty row falls back to the first server the store lists.
        TObject entry = server == null || server.isEmpty() ? Startup.sessionStore.findAll().first() : server;
        Session2 session;
        try {
            session = new Context(entry);
            // Events mode is set here, before any page reads from this session.
            session.setMode(Mode.EVENTS);
        } catch (ServiceException e) {
            // the store holds no server
            session = null;
        }
        service = session;
        // Read once per dialog, so servers added to the store later show only after the dialog is
        // reopened.
        loadedRows = visibleServers();
    }

    static int[] getFlags() {
        return state;
    }

    static int[] getState() {
        return state;
    }

    static void setState(int[] value) {
        state = value;
    }

    TResult visibleServers() {
        TResult servers = Startup.sessionStore.findAll();
        SessionState session = SessionState.getInstance();
        if (session.isClient()) {
            // Client users see only the servers whose id is among the entry_key values stored for
            // their user id; e.g. keys 3 and 7 keep only servers 3 and 7.
            List<String> ids = Startup.sessionStore.findEntries(session.getUserData().getInt("id")).getColumnValues("entry_key");
            servers.removeWhere(s -> !ids.contains(s.get("id")));
        }
        return servers;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Reports");
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size in pixels; the shell can still be resized or maximized.
        return new Point(1100, 760);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button is Close, and it carries the OK id, so closing with it ends the dialog
        // as OK.
        createButton(parent, IDialogConstants.OK_ID, "Close", true);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        TabFolder folder = new TabFolder(area, SWT.TOP);
        folder.setLayoutData(new GridData(GridData.FILL_BOTH));
        EnumSet<ConfigFlag> flags = EnumSet.of(ConfigFlag.T_CFG);

        Composite mails = tab(folder, "Sent mails");
        BasePanelView mailPage = new BasePanelView(this, mails, new String[] {"ID|No.|60|R", "TS|Time|140",
                "NAME|Subject|300", "RECIPIENT|Recipient|220", "SENDER|Sender|180", "SENT|Sent|60"});

        Composite html = tab(folder, "Reports by date");
        Composite range = Widgets.createGrid(html, 4);
        // The date range starts as the last seven days up to today.
        DatePicker from = new DatePicker(range, "From", LocalDate.now().minusDays(7));
        DatePicker to = new DatePicker(range, "To", LocalDate.now());
        browserPage = new BrowserPanelView(this, html, new String[] {"ID|No.|60|R", "TS|Time|140",
                "STORE_ID|Store|80|R", "VALUE1|Value 1|90|R", "VALUE2|Value 2|90|R", "AMOUNT|Amount|80|R"}, flags, from, to);
        // Changing either date reloads the figures at once.
        Listener reload = (Listener & Serializable) e -> browserPage.reload(true);
        from.on(SWT.Selection, reload);
        to.on(SWT.Selection, reload);

        BasePage eventPage = null;
        // With no server in the store, the events tab is left out.
        if (service != null) {
            Composite events = tab(folder, "Events of " + service.getName());
            eventPage = new ToolItemPanel(this, events, new String[] {"SCHEDULED_START|Scheduled start|140",
                    "ACTUAL_START|Actual start|140", "SCHEDULE_NAME|Schedule|140", "NODE_NAME|Node|140",
                    "STATUS|Status|100", "RESULT|Result|60|R"}, flags, Startup.sessionStore.getSettings("report.query"));
        }

        // The array order matches the tab order, so the selected index picks the page; without a
        // server there are only two tabs, so the null entry is never picked.
        BasePage[] pages = {mailPage, browserPage, eventPage};
        activePage = mailPage;
        // The intersection cast makes the lambda serializable as well as a Listener.
        folder.addListener(SWT.Selection, (Listener & Serializable) e -> activePage = pages[folder.getSelectionIndex()]);
        return area;
    }

    private static Composite tab(TabFolder folder, String title) {
        TabItem item = new TabItem(folder, SWT.NONE);
        item.setText(title);
        Composite content = Widgets.createFillComposite(folder, 1);
        item.setControl(content);
        return content;
    }
}
