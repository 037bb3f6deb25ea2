/*
 * TaskRunner titled with the session's name; the reload itself is done by the base.
 */
package unnamed;

import shop.BasePage;
import shop.TaskRunner;

/** Reads a page's rows again off the UI thread; loads over the same connection never run at the same time. */
class RowRefresher extends TaskRunner {
    RowRefresher(BasePage page, Session2 session) {
        super(page, session.getName(), session);
    }
}
