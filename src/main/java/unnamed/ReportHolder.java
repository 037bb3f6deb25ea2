/*
 * Builds a directory-container pool's view. choosePool puts a pool combo on the page and returns
 * the chosen pool's status row. If one is found, createTabs reads the holder's directories and
 * damaged containers for all pools and builds a Containers tab and a Directories tab for that
 * pool. Choosing another pool in the combo has the menu open the page again with that pool as
 * option, so the tabs are rebuilt rather than updated.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.ComboField;
import shop.ConfigFlag;
import shop.Holder;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

// Host of a directory-container pool's pages: its containers and its directories.
class ReportHolder {
    static final String POOL = "STORAGE_POOL_NAME";

    // primary: the directories, secondary: the damaged containers, of all pools
    static final class Pools extends Holder {
        TResult primary = new TResult();
        TResult secondary = new TResult();

        Pools(Session2 target) {
            super(target);
        }
    }

    final Pools holder;
    final TreeMenuPage menu;

    ReportHolder(TreeMenuPage menu) {
        this.menu = menu;
        this.holder = new Pools(menu.session);
    }

    void createTabs(Composite parent, TObject options) throws ServiceException {
        TObject pool = choosePool(menu, parent, options);
        // With no pool chosen or found, only the combo stays on the page and nothing is read.
        if (pool.isEmpty())
            return;
        // Both reads come before any tab exists, so a failure throws before the folder is created.
        holder.primary = holder.target.loadPrimary();
        holder.secondary = holder.target.loadSecondary();
        TabFolder folder = new TabFolder(parent, SWT.NONE);
        folder.setLayoutData(new GridData(GridData.FILL_BOTH));
        Composite containers = tab(folder, "Containers");
        new ReportTab(this, containers, new String[] {"CONTAINER|Container|300", "CONTAINER_TYPE|Type|90", "STATE|State|90",
                "FREE_SPACE_MB|Free MB|90|R", "MAXIMUM_SIZE_MB|Size MB|90|R", "APPROX_DATE_LAST_WRITTEN|Last written|140"},
                EnumSet.noneOf(ConfigFlag.class), pool);
        Composite directories = tab(folder, "Directories");
        new SummaryTab2(this, directories, new String[] {"DIRECTORY|Directory|300", "ACCESS|Access|100",
                "FREE_SPACE_MB|Free MB|100|R", "TOTAL_SPACE_MB|Total MB|100|R", "FILE_SYSTEM|File system|150"}, pool);
    }

    static TObject choosePool(TreeMenuPage menu, Composite parent, TObject options) throws ServiceException {
        // Only pools whose STORAGE_TYPE is DIRECTORY are offered.
        TResult pools = menu.session.getStatusRows().filterEquals("STORAGE_TYPE", "DIRECTORY");
        List<String> names = new ArrayList<>(pools.getColumnValues(POOL));
        String chosen = options.get(POOL);
        Composite row = Widgets.createRow(parent, 2);
        ComboField choice = new ComboField(row, "Storage pool", names, chosen);
        // The intersection cast makes the lambda serializable as well as a Listener.
        choice.addListener(SWT.Selection, (Listener & Serializable) e -> menu.open(new TObject().put(POOL, choice.getValue())));
        // Looked up by the option's name, not by the combo's current value.
        return pools.searchObj(POOL, chosen);
    }

    private static Composite tab(TabFolder folder, String text) {
        TabItem item = new TabItem(folder, SWT.NONE);
        item.setText(text);
        Composite page = Widgets.createComposite(folder, 1);
        item.setControl(page);
        // The composite is the tab's control, so it shows when the tab is selected.
        return page;
    }
}
