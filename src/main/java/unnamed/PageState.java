package unnamed;

import java.util.ArrayList;
import java.util.List;

import shop.CounterBox;
import shop.TextField;
import shop.Widgets;

import tobject.TResult;

/**
 * The rows a page shows: a list of the server, read on each read of the page. On the occupancy page: the reader
 * of the occupancy, the rows it read last, the nodes they name (choices of the node filter), the filters and counters.
 */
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
            Widgets.showError(e.getMessage());
        }
    }
}
