/*
 * Holds the rows and filter widgets of a page. The session constructor sets the session's mode and
 * keeps both, and read replaces the rows with the result of that mode's command. The menu
 * constructor only makes a query runner, so read relies on the session constructor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import shop.CounterBox;
import shop.TextField;
import shop.Widgets;

import tobject.TResult;

/** The rows a page shows: a server list read on each read of the page, or the occupancy page's rows and filters. */
class PageState {
    TResult result = new TResult();
    QueryRunner runner;
    private Session2 session;
    private Mode list;
    final List<String> items = new ArrayList<>();
    TextField fromField;
    TextField toField;
    CounterBox countBox;
    CounterBox sizeBox;

    PageState(TreeMenuPage menu) {
        runner = new QueryRunner(menu.session);
    }

    PageState(Session2 session, Mode list) {
        session.setMode(list);
        this.session = session;
        this.list = list;
    }

    void read() {
        try {
            result = session.findResult(list.command());
        } catch (ServiceException e) {
            // On failure the error is shown and the previous rows stay.
            Widgets.showError(e.getMessage());
        }
    }
}
