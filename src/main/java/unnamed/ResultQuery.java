/*
 * Sends run plus the trimmed script name to the session and returns the reply; a null or blank
 * name fails before anything is sent.
 */
package unnamed;

import tobject.TResult;

/** Runs a script of the server by its name; the reply holds the messages of the commands that the script ran. */
class ResultQuery {
    private final String script;
    private final Session2 session;

    ResultQuery(String script, Session2 session) {
        this.script = script == null ? "" : script.trim();
        this.session = session;
    }

    TResult execute() throws ServiceException {
        // Fails with a ServiceException rather than sending a bare run.
        if (script.isEmpty())
            throw new ServiceException("", "no script is selected", "");
        return session.ask("run " + script);
    }
}
