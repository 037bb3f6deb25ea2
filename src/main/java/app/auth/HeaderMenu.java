/*
 * Builds the tab view's main menu once, and again only after the menu is disposed. Its items show
 * or reload the server list tab and close server tabs, and, depending on role, open reports or the
 * admin tabs. Every item is added through the server tab menu's shared item helper, so each click
 * first marks the session active. Tabs are found by scanning the folder's items by class or by tab
 * type.
 */
package app.auth;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.Startup;

import tobject.TObject;

import unnamed.AccessListTab;
import unnamed.BaseTab;
import unnamed.PanelHost;
import unnamed.RecordEditor2;
import unnamed.SessionListTab;
import unnamed.SessionTab;
import unnamed.TabType;
import unnamed.UserWizardPage;

/** The tab view's main menu. */
class HeaderMenu {
    private final TabView view;
    private final Composite parent;
    private Menu menu;

    HeaderMenu(TabView view, Composite parent) {
        this.view = view;
        this.parent = parent;
    }

    Menu getMenu() {
        if (menu == null || menu.isDisposed()) {
            menu = new Menu(parent);
            item("Server list", this::showList);
            item("Reload server list", this::reloadList);
            new MenuItem(menu, SWT.SEPARATOR);
            item("Close all server tabs", this::closeServers);
            // The two role checks are independent, so a session that passes both gets the reports
            // item and the admin items.
            if (view.session.isSpAdmin()) {
                new MenuItem(menu, SWT.SEPARATOR);
                // Passes the selected tab's server entry, or null when the selection is not a
                // SessionTab.
                item("Reports...", () -> new PanelHost(currentServer()).open());
            }
            if (view.session.isPureSystemAdmin()) {
                item("Users", () -> openTab("Users", RecordEditor2::new));
                item("New user...", () -> new UserWizardPage().open());
                item("Access list", () -> openTab("Access list", AccessListTab::new));
            }
        }
        return menu;
    }

    private void item(String text, Sources.Action action) {
        Sources.item(view, menu, text, action);
    }

    private SessionListTab listTab() {
        for (CTabItem item : view.tabFolder.getItems())
            if (item instanceof SessionListTab)
                return (SessionListTab) item;
        return null;
    }

    private void showList() {
        SessionListTab tab = listTab();
        if (tab != null)
            view.tabFolder.setSelection(tab);
    }

    private void reloadList() {
        // Refreshes Startup.pendingOps from the store before rebuilding the tab; the old control
        // is disposed only after showContent has run, and only if there was one.
        Startup.pendingOps = Startup.sessionStore.findAll();
        SessionListTab tab = listTab();
        if (tab == null)
            return;
        Control old = tab.getControl();
        tab.showContent();
        if (old != null)
            old.dispose();
        view.tabFolder.setSelection(tab);
    }

    private void openTab(String name, Function<CTabFolder, BaseTab> create) {
        BaseTab tab = view.findItem(TabType.ADMIN, name);
        // An open admin tab with that name is reused; otherwise a new one is made. Either way it
        // is selected.
        view.tabFolder.setSelection(tab != null ? tab : create.apply(view.tabFolder));
    }

    private TObject currentServer() {
        return view.tabFolder.getSelection() instanceof SessionTab tab ? tab.entry : null;
    }

    private void closeServers() {
        // Closes every BaseTab that is neither the server list nor an admin tab; items that are
        // not BaseTab stay open.
        for (CTabItem item : view.tabFolder.getItems())
            if (item instanceof BaseTab && !((BaseTab) item).hasType(TabType.TSMLIST) && !((BaseTab) item).hasType(TabType.ADMIN))
                item.dispose();
        showList();
    }
}
