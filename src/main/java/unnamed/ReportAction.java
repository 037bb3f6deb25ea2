/*
 * A page task whose title names the session's server; the session is passed on to TaskRunner.
 */
package unnamed;

import shop.BasePage;
import shop.TaskRunner;

/** The refresh action of a node's schedule list: the schedules of the chosen domain are read off the UI thread. */
class ReportAction extends TaskRunner {
    ReportAction(BasePage page, Session2 session) {
        super(page, "Schedules of " + session.getName(), session);
    }
}
