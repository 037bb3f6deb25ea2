/*
 * Builds a detailed query for one schedule from its domain and schedule name and returns the
 * server's result through the session.
 */
package unnamed;

import tobject.TObject;
import tobject.TResult;

/** Reads one schedule of a domain afresh, with all of its settings. */
class QueryExecutor {
    private final Session2 session;
    private final TObject schedule;

    QueryExecutor(Session2 session, TObject schedule) {
        this.session = session;
        this.schedule = schedule;
    }

    TResult execute() {
        return session.findResult("query schedule " + schedule.get("POLICY_DOMAIN_NAME") + " "
                + schedule.get("SCHEDULE_NAME") + " format=detailed");
    }
}
