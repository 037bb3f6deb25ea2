/*
 * Rereads schedule events for a page. read() chooses the query by the page's kind, ListPage or
 * RecordPanel, and holds the session's lock while it runs. show(rows) stores the rows on the
 * page's PageQueryTabs and puts them into the table.
 */
package unnamed;

import shop.BasePage;

import tobject.TResult;

/** Reads the events of a schedule event tab again off the UI thread and shows them. */
class TableLoader extends DataLoader {
    private final BasePage page;
    private final Session2 session;
    private final PageQueryTabs tabs;

    TableLoader(BasePage page, Session2 session) {
        super(page);
        this.page = page;
        this.session = session;
        // The page must be a RecordPanel or a ListPage, since any other page fails the cast.
        this.tabs = page instanceof RecordPanel record ? record.tabs : ((ListPage) page).model;
    }

    void show() {
        load();
    }

    @Override
    TResult read() throws ServiceException {
        // Reads through the same session are locked against each other, so this query does not
        // interleave with other code that holds the session's lock.
        synchronized (session) {
            return page instanceof ListPage ? session.findResult(PageQueryTabs.ADMIN_EVENTS) : session.getEventRows(false);
        }
    }

    @Override
    void show(TResult rows) {
        // The ListPage's rows go to queryResult and a RecordPanel's to pageResult, matching the
        // query read() chose.
        if (page instanceof ListPage)
            tabs.queryResult = rows;
        else
            tabs.pageResult = rows;
        page.showRows(rows);
    }
}
