/*
 * Opens a second connection from the menu session's server record and hands it to the menu's use
 * method.
 */
package unnamed;

/** Host of a server's administrator list: a session of its own on the server. */
class SessionHolder {
    final Context client;

    SessionHolder(TreeMenuPage menu) throws ServiceException {
        this.client = new Context(menu.session.getServerRecord());
        menu.use(client);
    }
}
