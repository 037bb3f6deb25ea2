/*
 * Runs a task that rereads the session's current list. It asks the session to refresh its mode and
 * clears the host's selected item, then starts the run.
 */
package unnamed;

import shop.BasePage;
import shop.TaskRunner;

import tobject.TObject;

/**
 * Reads the entry list of a host afresh from the server off the UI thread; the tabs of the selected entry are
 * built again when the rows come.
 */
class TabInitializer extends TaskRunner {
    private final ReportHost host;
    private final Session2 session;

    TabInitializer(ReportHost host, BasePage page, Session2 session) {
        // The task is titled with the session's name and runs over the session itself.
        super(page, session.getName(), session);
        this.host = host;
        this.session = session;
    }

    @Override
    public void run() {
        // The refresh is requested and the host's item is replaced by an empty record before
        // start(), so nothing selected before the reread is kept.
        session.refresh(session.getMode());
        host.item = new TObject();
        start();
    }
}
