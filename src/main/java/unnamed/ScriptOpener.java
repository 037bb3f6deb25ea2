/*
 * TaskRunner titled with the server's name; reading and showing are left to the TaskRunner base.
 */
package unnamed;

import shop.BasePage;
import shop.TaskRunner;

/** Reads the scripts of a server off the UI thread and shows them in the script list. */
class ScriptOpener extends TaskRunner {
    ScriptOpener(BasePage page, Session2 session) {
        super(page, "Scripts of " + session.getName(), session);
    }
}
