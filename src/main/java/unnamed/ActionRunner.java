/*
 * Runs the stored action string as one request on the session; execute() returns the whole reply,
 * and run() keeps only its first row.
 */
package unnamed;

import tobject.TObject;
import tobject.TResult;

class ActionRunner {
    private final Session2 session;
    private final String action;

    ActionRunner(Session2 session, String action) {
        this.session = session;
        this.action = action;
    }

    TResult execute() throws ServiceException {
        return session.runRequest(action);
    }

    TObject run() throws ServiceException {
        return execute().first();
    }
}
