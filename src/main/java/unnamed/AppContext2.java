/*
 * Builds a server's library view from one session, which it stores under four field names.
 * createTabs() makes the tab folder with the library list; the ObjectDetailPage on that list calls
 * the build methods for the library selected on it. Those methods produce a drive table, the raw
 * text of the library query, and a page that opens the library's own tool on demand.
 * toolSettings() merges the configuration's per-library settings into the library row for that
 * tool.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import app.Startup;

import shop.CounterBox;
import shop.Widgets;

import tobject.TObject;

// Host of a server's library pages: one session under the names the pages use, the library list and its tabs.
class AppContext2 {
    /**
     * target, service, dataService and dataSource all refer to the same session.
     */
    final Session2 target;
    final Session2 service;
    final Session2 dataService;
    final Session2 dataSource;
    /**
     * Set by createTabs(); the tab items below are left for the library list page to fill.
     */
    TabFolder folder;
    TabItem entryTab;
    TabItem textTab;
    TabItem noteTab;
    CounterBox counter;

    AppContext2(Session2 session) {
        this.target = session;
        this.service = session;
        this.dataService = session;
        this.dataSource = session;
    }

    AppContext2(TreeMenuPage menu) {
        this(menu.session);
    }

    // the library list adds the tabs of the library selected on it
    void createTabs(Composite parent) {
        folder = new TabFolder(parent, SWT.NONE);
        folder.setLayoutData(new GridData(GridData.FILL_BOTH));
        TabItem list = new TabItem(folder, SWT.NONE);
        list.setText("Libraries");
        Composite page = Widgets.createComposite(folder, 1);
        new ObjectDetailPage(this, page, new String[] {"LIBRARY_NAME|Library|140", "LIBRARY_TYPE|Type|90",
                "SHARED|Shared|60", "SERIAL_NUMBER|Serial number|130", "AUTOLABEL|Autolabel|80",
                "LAST_UPDATE_DATE_TIME|Last update|140"});
        list.setControl(page);
    }

    Control buildEntryPage(TabFolder parent, TObject library) {
        Composite page = Widgets.createComposite(parent, 1);
        new ExplorerPanel(this, page, new String[] {"DRIVE_NAME|Drive|120", "DEVICE_TYPE|Device type|100",
                "ON_LINE|On line|70", "DRIVE_STATE|State|90", "VOLUME_NAME|Volume|100", "ALLOCATED_TO|Allocated to|100",
                "ELEMENT|Element|70|R", "SERIAL_NUMBER|Serial number|130"}, library);
        return page;
    }

    Control buildTextPage(TabFolder parent, TObject library) {
        Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        // Shows the session's raw reply to the LIBRARIES command for this library's name.
        text.setText(target.request(Mode.LIBRARIES.command(library.get("LIBRARY_NAME"))));
        return text;
    }

    Control buildNotePage(TabFolder parent, TObject library) {
        Composite page = Widgets.createComposite(parent, 1);
        Button open = Widgets.createButton(page, "Open the view of the library's own tool");
        // The listener is cast to an intersection with Serializable so the lambda is serializable.
        open.addListener(SWT.Selection, (Listener & Serializable) e -> {
            // Disposing the button means the tool view is built at most once per page.
            open.dispose();
            // A null result from createTabs means no tool view was built, so a label explains why.
            if (new ChecksumPanel(new CliDriver(toolSettings(library))).createTabs(page) == null)
                Widgets.createLabel(page, "The library's tool may not be used without a licence.");
            // A full re-layout is needed for the controls added after the page was first shown.
            page.layout(true, true);
        });
        return page;
    }

    // The library's row with the settings of its tool from the configuration (library.NAME.KEY=value).
    static TObject toolSettings(TObject library) {
        // Works on a clone, so the library row that the list shows is left unchanged.
        TObject merged = library.clone();
        // Without a main configuration, the result is just the clone.
        if (Startup.mainConfig != null) {
            // Key and prefix are compared upper-cased, so matching ignores case. For library LIB1
            // the prefix is "LIBRARY.LIB1.", and the setting "library.lib1.host=x" adds "host" =
            // x, because the substring keeps the key's original case.
            String prefix = ("library." + library.get("LIBRARY_NAME") + ".").toUpperCase();
            Startup.mainConfig.getSettings().forEach(e -> {
                if (e.getKey().toUpperCase().startsWith(prefix))
                    merged.put(e.getKey().substring(prefix.length()), e.getValue().stringValue);
            });
        }
        return merged;
    }
}
