/*
 * Sends a command through the session to test that the server answers it.
 */
package unnamed;

/** Checks that the server answers a command without an error, so that its rows can be read again. */
class StatusChecker {
    private final Session2 session;
    private final String command;

    StatusChecker(Session2 session, String command) {
        this.session = session;
        this.command = command;
    }

    /**
     * Returns true after a successful run. A failure is thrown as ServiceException, so this method
     * never returns false.
     */
    boolean check() throws ServiceException {
        session.runRequest(command);
        return true;
    }
}
