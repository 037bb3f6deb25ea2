/*
 * Holds the tab's session for the process list and switches its mode to PROCESSES as soon as it is
 * constructed.
 */
package unnamed;

/** Host of a server's process list: the session the processes are read through. */
class StyleContext {
    final Session2 service;

    StyleContext(TreeMenuPage menu) {
        this.service = menu.session;
        service.setMode(Mode.PROCESSES);
    }
}
