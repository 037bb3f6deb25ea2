/*
 * Reads stored command rows for one server, or for the servers listed in a text of ids.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

import app.Startup;
import app.auth.SessionState;

import tobject.TResult;

/** The commands that the console ran on backup servers through their command line, as the store keeps them. */
public final class Queries {
    private Queries() {
    }

    public static TResult byId(int serverId) {
        return Startup.sessionStore.findCommands(List.of(serverId));
    }

    public static TResult forSession(String serverIds) {
        List<Integer> ids = new ArrayList<>();
        // Any run of non-digits separates ids, so "3, 7;12" gives 3, 7 and 12. Empty pieces, as
        // from a leading comma, are skipped. A digit run too large for an int makes
        // Integer.valueOf throw.
        for (String id : serverIds.split("\\D+")) {
            if (!id.isEmpty()) {
                ids.add(Integer.valueOf(id));
            }
        }
        // a user who may open no server gets an empty text too
        if (ids.isEmpty() && !SessionState.getInstance().isPureSystemAdmin()) {
            return new TResult();
        }
        return Startup.sessionStore.findCommands(ids);
    }
}
