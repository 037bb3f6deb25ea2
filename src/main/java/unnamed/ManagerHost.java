/*
 * Takes the session from the menu and switches it to the short node list when constructed.
 */
package unnamed;

/** Host of a server's node registration page: the session the node list is read through. */
class ManagerHost {
    final Session2 service;

    ManagerHost(TreeMenuPage menu) {
        this.service = menu.session;
        // the page's refresh drops the cached rows of the session's list: the short node list
        service.setMode(Mode.NODESSHORT);
    }
}
