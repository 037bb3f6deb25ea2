/*
 * Keeps the session of the tree menu page and builds the library inventory page over it, with
 * eight columns given as pipe-separated specs.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

// Host of a server's library inventory page: the server's session.
class ScanContext {
    final Session2 service;

    ScanContext(TreeMenuPage menu) {
        this.service = menu.session;
    }

    void createPage(Composite parent) {
        new ScanPage(this, parent, new String[] {"LIBRARY_NAME|Library|120", "VOLUME_NAME|Volume|110",
                "STATUS|Status|90", "OWNER|Owner|100", "LAST_USE|Last use|90", "HOME_ELEMENT|Element|80|R",
                "DEVICE_TYPE|Device type|90", "MEDIA_TYPE|Media type|90"});
    }
}
