/*
 * Builds a node combo and, when a node is named, a file space table for that node. Choosing
 * another node in the combo reopens the menu page with only NODE_NAME set to that node.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.ComboField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

// Host of a node's file space page with the deduplication statistics.
class FormHost {
    static final String NODE = "NODE_NAME";
    final Session2 connection;
    final TreeMenuPage menu;
    String node = "";
    TResult currentResult = new TResult();

    FormHost(TreeMenuPage menu) {
        this.menu = menu;
        this.connection = menu.session;
    }

    void createPage(Composite parent, TObject options) {
        node = options.get(NODE);
        Composite row = Widgets.createRow(parent, 2);
        try {
            ComboField nodes = new ComboField(row, "Node", connection.getItemNames(), node);
            nodes.addListener(SWT.Selection, (Listener & Serializable) e -> menu.open(new TObject().put(NODE, nodes.getValue())));
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
        // With no node named, only the combo appears.
        if (!node.isEmpty())
            new ResultTablePage(this, parent, new String[] {"FILESPACE_NAME|File space|200", "FSID|Id|50|R",
                    "PLATFORM|Platform|90", "FILESPACE_TYPE|Type|80", "CAPACITY|Capacity|100|R", "PCT_UTIL|Used %|70|R",
                    "STORAGE_POOL_NAME|Pool|120", "TOTAL_DATA_PROTECTED_MB|Protected MB|110|R",
                    "TOTAL_SPACE_USED_MB|Used MB|100|R", "TOTAL_SAVING_PERCENTAGE|Saved %|70|R", "DATE_TIME|Statistics of|140"},
                    node);
    }
}
