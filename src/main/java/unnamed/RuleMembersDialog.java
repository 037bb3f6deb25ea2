/*
 * TaskRunner titled with the server's name; reading and showing are left to the TaskRunner base.
 */
package unnamed;

import shop.BasePage;
import shop.TaskRunner;

/** Reads the retention rules of a server off the UI thread and shows them in the page. */
class RuleMembersDialog extends TaskRunner {
    RuleMembersDialog(BasePage page, Session2 session) {
        super(page, "Retention rules of " + session.getName(), session);
    }
}
