/*
 * Offers as choices only the console users that have an e-mail address.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import app.Startup;

import shop.BasePage;
import shop.ChoiceList;

import tobject.TResult;

/** The console users a report form can send the report to; the checked ones receive it. */
class ChoiceListPage extends BasePage {
    ChoiceListPage(TabbedFormPage owner, Composite parent, ChoiceList choices) {
        super(parent, choices);
    }

    protected TResult load() {
        TResult users = Startup.sessionStore.findUsers();
        // Users whose EMAIL is empty are dropped, since a report could not be sent to them.
        users.removeWhere(user -> user.isEmptyValue("EMAIL"));
        return users;
    }
}
