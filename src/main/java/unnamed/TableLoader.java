package unnamed;

import shop.BasePage;
import shop.Task;
import shop.Widgets;

import tobject.TResult;

/** Reads the events of a schedule event tab again off the UI thread and shows them. */
class TableLoader extends Task {
    private final BasePage page;
    private final Session2 session;
    private final PageQueryTabs tabs;
    private TResult rows;
    private String error;

    TableLoader(BasePage page, Session2 session) {
        this.page = page;
        this.session = session;
        this.tabs = page instanceof RecordPanel record ? record.tabs : ((ListPage) page).model;
    }

    void show() {
        page.setBusy(true);
        start();
    }

    void load() {
        show();
    }

    @Override
    protected void generate() {
        try {
            synchronized (session) {
                rows = page instanceof ListPage ? session.findResult(PageQueryTabs.ADMIN_EVENTS) : session.getEventRows(false);
            }
        } catch (ServiceException e) {
            error = e.getMessage();
        }
    }

    @Override
    protected void release() {
        if (page.isDisposed())
            return;
        page.setBusy(false);
        if (error != null) {
            Widgets.showError(error);
            return;
        }
        if (page instanceof ListPage)
            tabs.queryResult = rows;
        else
            tabs.pageResult = rows;
        page.showRows(rows);
    }
}
