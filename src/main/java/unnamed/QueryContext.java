/*
 * Keeps the menu's session, the given view options and the search settings, which start as
 * yesterday to today with no search text.
 */
package unnamed;

import java.time.LocalDate;

import tobject.TObject;

/** Host of the search in a server's activity log: the days, the text and the row to select (the view's options). */
class QueryContext {
    final Session2 dataSource;
    final TObject filterValues;
    LocalDate startDate = LocalDate.now().minusDays(1);
    LocalDate endDate = LocalDate.now();
    String searchText = "";

    QueryContext(TreeMenuPage menu, TObject args) {
        dataSource = menu.session;
        filterValues = args;
    }
}
