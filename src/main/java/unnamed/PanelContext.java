/*
 * Shares the menu's session; the page sets the script text widget afterwards.
 */
package unnamed;

import org.eclipse.swt.widgets.Text;

/** Host of a server's script list: the server's session and the text of the selected script. */
class PanelContext {
    final Session2 session;
    Text detailText;

    PanelContext(TreeMenuPage menu) {
        this.session = menu.session;
    }
}
