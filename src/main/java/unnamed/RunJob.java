package unnamed;

import shop.Task;
import shop.Widgets;

import tobject.TResult;

/** Reads the occupancy summary off the UI thread and shows it on the summary page. */
class RunJob extends Task {
    private final ResultPage2 page;
    private final Session2 session;
    private TResult summary;
    private String error;

    RunJob(ResultPage2 page, Session2 session) {
        this.page = page;
        this.session = session;
    }

    @Override
    public void start() {
        page.setBusy(true);
        super.start();
    }

    @Override
    protected void generate() {
        try {
            synchronized (session) {
                summary = session.getSummary();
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
        page.owner.summaryResult = summary;
        page.showRows(summary);
    }
}
