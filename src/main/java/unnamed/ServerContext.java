/*
 * Takes the menu's session once at construction; a later change of menu.session is not seen here.
 */
package unnamed;

/** Host of a server's server-group list: the session of the server the groups are defined on. */
class ServerContext {
    final Session2 session;

    ServerContext(TreeMenuPage menu) {
        this.session = menu.session;
    }
}
