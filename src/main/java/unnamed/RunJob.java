/*
 * DataLoader for the summary page. start marks the page busy before the base starts, read takes
 * the session's summary while holding the session's lock, and show stores it on the page's owner
 * and displays it.
 */
package unnamed;

import tobject.TResult;

/** Reads the occupancy summary off the UI thread and shows it on the summary page. */
class RunJob extends DataLoader {
    private final ResultPage2 page;
    private final Session2 session;

    RunJob(ResultPage2 page, Session2 session) {
        super(page);
        this.page = page;
        this.session = session;
    }

    @Override
    public void start() {
        page.setBusy(true);
        super.start();
    }

    @Override
    TResult read() throws ServiceException {
        // Locks on the session object, so this read never overlaps other code that synchronizes on
        // the same session.
        synchronized (session) {
            return session.getSummary();
        }
    }

    @Override
    void show(TResult summary) {
        page.owner.summaryResult = summary;
        page.showRows(summary);
    }
}
