/*
 * Viewer dialog over the reply to the session's current mode command, titled with the session name
 * and that command.
 */
package unnamed;

/** Shows the session's current list as the server's command line prints it. */
class ResultWindow extends ViewerDialog {

    ResultWindow(Session2 session) {
        super(session.request(session.getMode().command()), session.getName() + ": " + session.getMode().command());
    }
}
