/*
 * Builds the user menu once, and again only after the menu is disposed. It holds a disabled item
 * naming the logged-in user, marked when the session is a demo, and a log-out item that asks for
 * confirmation before rendering the log-out page.
 */
package app.auth;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import shop.Widgets;

/** The user's menu in the tab view's header: who is logged in, and log-out (as the home panel's link does). */
class UserMenu {
    private final Composite parent;
    private Menu menu;

    UserMenu(Composite parent) {
        this.parent = parent;
    }

    Menu getMenu() {
        if (menu == null || menu.isDisposed()) {
            menu = new Menu(parent);
            SessionState state = SessionState.getInstance();
            MenuItem user = new MenuItem(menu, SWT.PUSH);
            // The name is read when the menu is built, so it stays as it was until the menu is
            // disposed and rebuilt.
            user.setText(state.getUserData().get("name") + (state.isDemo() ? " (demo)" : ""));
            user.setEnabled(false);
            new MenuItem(menu, SWT.SEPARATOR);
            MenuItem logout = new MenuItem(menu, SWT.PUSH);
            logout.setText("Log out");
            logout.addListener(SWT.Selection, (Listener & Serializable) event -> logout());
        }
        return menu;
    }

    private void logout() {
        if (Widgets.confirm("Log out", "Do you want to log out?"))
            new LogoutPage().render();
    }
}
