/*
 * Builds a two-table browser of the servers held in SessionState. The left table lists each
 * server's name and address. Selecting a row fills the right table with its properties, and
 * opening a row selects its existing tab or creates a SessionTab. Each row carries its server
 * TObject as item data, which selected() reads back, so the tables never look servers up by name.
 */
package unnamed;

import java.io.Serializable;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.auth.SessionState;
import app.auth.TabView;

import shop.ColorName;

import tobject.TObject;
import tobject.Value;

/**
 * The content of the server list tab: the backup servers the user may open on the left, the selected one's
 * entry on the right. Double click or "Open" opens the server's tab (or shows it if it is open).
 */
public class Colors {
    // the background of a highlighted cell of the event pages
    static final org.eclipse.swt.graphics.Color highlight = shop.ColorName.BLUE_LIGHT.color();
    static final Color DANGER = ColorName.RED.color();
    static final Color dangerous = DANGER;
    private final Table servers;
    private final Table details;

    public Colors(Composite left, Composite right) {
        Composite list = new Composite(left, SWT.NONE);
        list.setLayout(new GridLayout(1, false));
        servers = new Table(list, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        servers.setHeaderVisible(true);
        servers.setLayoutData(new GridData(GridData.FILL_BOTH));
        column(servers, "Server", 180);
        column(servers, "Address", 160);
        // Rows follow the order of SessionState's results, and the list is filled only here.
        for (TObject server : SessionState.getInstance().getResults()) {
            TableItem item = new TableItem(servers, SWT.NONE);
            item.setText(new String[] { server.get(Session2.NAME), server.get(Session2.ADDRESS) });
            item.setData(server);
        }
        Button open = new Button(list, SWT.PUSH);
        open.setText("Open");
        open.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        // The intersection casts make each lambda Serializable as well as a Listener.
        open.addListener(SWT.Selection, (Listener & Serializable) event -> openSelected());
        servers.addListener(SWT.DefaultSelection, (Listener & Serializable) event -> openSelected());
        servers.addListener(SWT.Selection, (Listener & Serializable) event -> showSelected());

        details = new Table(right, SWT.BORDER | SWT.FULL_SELECTION);
        details.setHeaderVisible(true);
        column(details, "Property", 200);
        column(details, "Value", 400);
    }

    private static void column(Table table, String text, int width) {
        TableColumn column = new TableColumn(table, SWT.LEFT);
        column.setText(text);
        column.setWidth(width);
    }

    private TObject selected() {
        TableItem[] items = servers.getSelection();
        // The table allows a single selection, so the first selected item is the only one; null
        // when none is selected.
        return items.length == 0 ? null : (TObject) items[0].getData();
    }

    private void showSelected() {
        // Cleared first so that deselecting leaves the detail table empty rather than showing the
        // previous server.
        details.removeAll();
        TObject server = selected();
        if (server == null)
            return;
        for (Map.Entry<String, Value> e : server) {
            // The password entry and entries whose Value holds an object are left out; only plain
            // string values are shown.
            if (e.getKey().equals(Session2.PASSWORD) || e.getValue().object != null)
                continue;
            new TableItem(details, SWT.NONE).setText(new String[] { e.getKey(), e.getValue().stringValue });
        }
    }

    private void openSelected() {
        TObject server = selected();
        TabView view = SessionState.getInstance().tabView;
        // Nothing happens without a selection or before SessionState has a tab view.
        if (server == null || view == null)
            return;
        String name = server.get(Session2.NAME);
        BaseTab open = view.findItem(TabType.TSM, name);
        if (open != null) {
            view.tabFolder.setSelection(open);
            // Switching to an open tab also points Checks2 at that tab's active session, so
            // Cipher5's commands go to the server now in front.
            Checks2.use(((SessionTab) open).menuPage.active);
            return;
        }
        SessionTab tab = new SessionTab(view.tabFolder, server, name, name);
        // A tab whose initialize returns false is not selected.
        if (tab.initialize())
            view.tabFolder.setSelection(tab);
    }
}
