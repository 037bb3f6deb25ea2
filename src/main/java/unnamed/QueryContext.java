package unnamed;

import java.time.LocalDate;

import tobject.TObject;

/**
 * Host of the search in a server's activity log: the server's session, the days searched (yesterday and today at
 * first), the text the messages must contain and the values of the row to select (the options the view was opened with).
 */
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
