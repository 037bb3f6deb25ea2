/*
 * Builds a server tab's context menu once, and again only after the menu is disposed. It also
 * provides the shared item helper that HeaderMenu uses; each item marks the view's session active
 * before running its action. Reconnect, Close and Close others act on the selected tab, and do
 * nothing unless that tab is a SessionTab.
 */
package app.auth;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import unnamed.BaseTab;
import unnamed.SessionTab;
import unnamed.TabType;

/** The context menu of a server tab: reconnect it, close it, close the other server tabs or all of them. */
class Sources {
    private final TabView view;
    private final CTabFolder folder;
    private Menu menu;

    Sources(TabView view, CTabFolder folder) {
        this.view = view;
        this.folder = folder;
    }

    Menu getMenu() {
        if (menu == null || menu.isDisposed()) {
            menu = new Menu(folder);
            item("Reconnect", this::reconnect);
            new MenuItem(menu, SWT.SEPARATOR);
            item("Close", () -> close(false));
            item("Close others", () -> close(true));
            item("Close all", this::closeAll);
        }
        return menu;
    }

    /**
     * Runnable plus Serializable, so the lambdas and method references passed as actions are
     * serializable.
     */
    interface Action extends Runnable, Serializable {
    }

    private void item(String text, Action action) {
        item(view, menu, text, action);
    }

    static void item(TabView view, Menu menu, String text, Action action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, (Listener & Serializable) event -> {
            view.session.updateLastActive();
            action.run();
        });
    }

    private SessionTab selected() {
        CTabItem item = folder.getSelection();
        return item instanceof SessionTab ? (SessionTab) item : null;
    }

    // a new tab on the same server entry logs on again
    private void reconnect() {
        SessionTab tab = selected();
        if (tab == null)
            return;
        tab.dispose();
        // The old tab is disposed first, then a new one is built on the same entry and name; it is
        // selected only if initialize returns true.
        SessionTab fresh = new SessionTab(folder, tab.entry, tab.name, tab.name);
        if (fresh.initialize())
            folder.setSelection(fresh);
    }

    private void close(boolean others) {
        SessionTab tab = selected();
        if (tab == null)
            return;
        for (CTabItem item : folder.getItems())
            if (item instanceof BaseTab && ((BaseTab) item).hasType(TabType.TSM) && (item == tab) != others)
                item.dispose();
    }

    private void closeAll() {
        for (CTabItem item : folder.getItems())
            if (!(item instanceof BaseTab) || !((BaseTab) item).hasType(TabType.TSMLIST))
                item.dispose();
        if (folder.getItemCount() > 0)
            folder.setSelection(0);
    }
}
