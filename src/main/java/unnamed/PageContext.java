/*
 * Opens a Context of its own on the menu session's server record, so construction fails with
 * ServiceException when that Context cannot be made.
 */
package unnamed;

/**
 * Host of a server's list of server definitions: a session of its own on the server (the definition dialogs take
 * a Context) and the server option the list shows its reader under.
 */
class PageContext {
    final Context session;
    String settingValue = "";

    PageContext(TreeMenuPage menu) throws ServiceException {
        this.session = new Context(menu.session.getServerRecord());
    }
}
