/*
 * Passes the page, a title naming the server and the session to TaskRunner, which does the
 * reading.
 */
package unnamed;

import shop.BasePage;
import shop.TaskRunner;

/** Reads the server groups of a server off the UI thread and shows them in the group list. */
class ServerGroupEditor extends TaskRunner {
    ServerGroupEditor(BasePage page, Session2 session) {
        super(page, "Server groups of " + session.getName(), session);
    }
}
