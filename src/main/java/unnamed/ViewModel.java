/*
 * Holds what one page shares: the search results, the chosen tags, the filter values and the
 * filter widgets. Once built, it already shows every result the session has.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import app.auth.SessionState;

import shop.CheckField;
import shop.TextField;

import tobject.TResult;

/**
 * Host of the nodes of all the servers the user may open: the nodes found on each server, the occupancy of all
 * servers (to find the nodes holding a file space), the file space names, the chosen tags and the filters.
 */
class ViewModel {
    final ServerSearch source = new ServerSearch();
    final TResult details = new TResult();
    final List<String> searchValues = new ArrayList<>();
    // the tags whose rows are shown; none chosen: all rows
    final List<Integer> selectedTags = new ArrayList<>();
    CheckField onlyCheck;
    TextField searchField;
    TextField queryField;

    ViewModel() {
        // The session's current results are searched with the pattern "*" and shown at once, so
        // the page is not empty before a filter is set.
        source.show(ServerSearch.search(SessionState.getInstance().getResults(), "*"));
    }

    String getName() {
        return "Nodes of all servers";
    }
}
