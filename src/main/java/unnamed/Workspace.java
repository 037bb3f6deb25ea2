/*
 * Binds a page to the menu's session and a command key, and builds the page inside a group that
 * fills its parent.
 */
package unnamed;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import shop.Widgets;

/**
 * Host of a page that shows the rows of one administrative command (the key): the session it runs through, whose
 * current list (the nodes) the page looks the entries of a row up in.
 */
class Workspace {
    final Session2 session;
    final String key;

    Workspace(TreeMenuPage menu, String key) {
        this.session = menu.session;
        this.key = key;
        // The session is the menu's own object, so switching it to NODES here changes the mode for
        // the menu too.
        session.setMode(Mode.NODES);
    }

    // the page in a group that the page titles with its command
    void createPage(Composite parent, String[] columns) {
        Group group = Widgets.createGroup(parent, "", 1);
        group.setLayoutData(new GridData(GridData.FILL_BOTH));
        new FormPage(this, group, columns, group);
    }
}
