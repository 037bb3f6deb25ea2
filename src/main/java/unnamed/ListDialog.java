/*
 * Drops the session's cached rows for its current list before the task runner starts, so the
 * runner's read goes to the server.
 */
package unnamed;

import shop.BasePage;
import shop.TaskRunner;

/** Reads a page's list afresh from the server (not from the cache) off the UI thread and shows it. */
class ListDialog extends TaskRunner {
    private final Session2 session;

    ListDialog(BasePage page, Session2 session) {
        super(page, session.getName(), session);
        this.session = session;
    }

    // every entry point (run, show, open, execute) starts here
    @Override
    public void start() {
        session.refresh(session.getMode());
        super.start();
    }
}
