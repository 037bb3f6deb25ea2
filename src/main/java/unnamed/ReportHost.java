/*
 * Holds a server's session, the selected file space entry and the two tabs that show it.
 * createControls builds the tabbed view, createMainPage the file space list, and createAltPage one
 * label per plain value of item.
 */
package unnamed;

import java.util.EnumSet;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabItem;

import shop.ConfigFlag;
import shop.Holder;
import shop.LabelField;
import shop.Widgets;

import tobject.TObject;
import tobject.Value;

/**
 * Host of a server's entry pages: the session, the entry selected in the list (item) and the tabs that show it,
 * the entries that belong to it (main tab) and its details (alt tab).
 */
class ReportHost extends Holder {
    static final String[] FILESPACE_COLUMNS = {"NODE_NAME|Node|140", "FILESPACE_NAME|File space|220",
            "FSID|Id|50|R", "FILESPACE_TYPE|Type|80", "CAPACITY|Capacity|100|R", "PCT_UTIL|Used %|70|R",
            "LAST_BACKUP_COMPLETION_DATE_TIME|Last backup|150"};

    final Session2 session;
    TObject item = new TObject();
    TabItem mainTab;
    TabItem altTab;

    ReportHost(Session2 session) {
        super(session);
        this.session = session;
    }

    @Override
    public void createControls(Composite parent) {
        new TabbedEditor(this, parent, FILESPACE_COLUMNS);
    }

    Control createMainPage(Composite parent) {
        Composite page = Widgets.create(parent, 1);
        new ListTab(this, page, FILESPACE_COLUMNS, EnumSet.of(ConfigFlag.NO_DETAILS));
        return page;
    }

    Control createAltPage(Composite parent) {
        // altTab must be set before this runs.
        altTab.setText("Details");
        Composite page = Widgets.createGrid(parent, 2);
        // item is read when the page is built, so a later change of item shows only on the next
        // build.
        for (Map.Entry<String, Value> e : item) {
            // Entries holding an object are left out.
            if (e.getValue().object == null) {
                String label = e.getKey().toLowerCase().replace('_', ' ');
                // Keys turn into labels, so LAST_BACKUP_COMPLETION_DATE_TIME becomes Last backup
                // completion date time.
                new LabelField(page, Character.toUpperCase(label.charAt(0)) + label.substring(1), e.getValue().stringValue);
            }
        }
        return page;
    }
}
