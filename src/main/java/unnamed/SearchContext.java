/*
 * Holds the ServerSearch whose results the search page shows, plus the check and text fields the
 * page fills in.
 */
package unnamed;

import shop.CheckField;
import shop.TextField;

/** Host of the node search over all servers: the search and its results, the filters of the found nodes. */
class SearchContext {
    final ServerSearch searchSource = new ServerSearch();
    CheckField checkField;
    TextField textField;
}
