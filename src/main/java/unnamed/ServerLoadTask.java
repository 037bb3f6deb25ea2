/*
 * Hands TaskRunner the page, the session and a title naming serverName, or the session's own name
 * when serverName is null or blank.
 */
package unnamed;

import shop.BasePage;
import shop.TaskRunner;

/** Reads the server definitions of a server off the UI thread. */
class ServerLoadTask extends TaskRunner {
    ServerLoadTask(BasePage page, Context session, String serverName) {
        super(page, "Server definitions of " + (serverName == null || serverName.isBlank() ? session.getName() : serverName),
                session);
    }
}
