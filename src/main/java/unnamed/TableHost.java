/*
 * Holds a server's option list: the tab's session, an editor built on this host, the rows read and
 * the page.
 */
package unnamed;

import tobject.TResult;

/** Host of a server's option list: the options as the server reports them, their editor and the page that shows them. */
class TableHost {
    final Session2 session;
    final OptionEditor editor;
    TResult data = new TResult();
    TableEditorPage page;

    TableHost(TreeMenuPage menu) {
        session = menu.session;
        // The editor is given this host before page is assigned, so page is still null while its
        // constructor runs.
        editor = new OptionEditor(this);
    }

    /**
     * Replaces data with the rows of the OPTIONS command. On a ServiceException the message is
     * shown and the previous rows stay.
     */
    void read() {
        try {
            data = session.findResult(Mode.OPTIONS.command());
        } catch (ServiceException e) {
            shop.Widgets.showError(e.getMessage());
        }
    }
}
