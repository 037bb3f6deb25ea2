/*
 * Holds one session and the filter state that the volume list page reads. showVolumes() collects
 * the storage pool names from the session's status rows as primary filter values and opens a
 * VolumeListPage with a fixed column set. The secondary filter values are fixed volume states.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.TextField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

// Host of the pages and dialogs about one backup server's entries.
class AppContext {
    /**
     * Also stored as database: both fields refer to one session.
     */
    final Session2 service;
    // the same session, for the dialogs that read the server's administrators
    final Session2 database;
    final TObject properties;
    /**
     * Storage pool names; showVolumes() refills this list on each call.
     */
    final List<String> primaryQuery = new ArrayList<>();
    final List<String> secondaryQuery = new ArrayList<>(List.of("ONLINE", "OFFLINE", "EMPTY", "FILLING", "FULL", "PENDING"));
    TextField primaryFilter;
    TextField secondaryFilter;
    TResult result = new TResult();

    AppContext(Session2 service, TObject properties) {
        this.service = service;
        this.database = service;
        // A null properties object becomes an empty one, so the page always gets a non-null
        // source.
        this.properties = properties == null ? new TObject() : properties;
    }

    AppContext(TreeMenuPage menu) {
        this(menu.session, new TObject());
    }

    void showVolumes(Composite parent, TObject source) {
        // Cleared first so repeated calls do not duplicate pool names; if reading fails, the page
        // still opens with the names read so far.
        primaryQuery.clear();
        try {
            for (TObject pool : service.getStatusRows())
                primaryQuery.add(pool.get("STORAGE_POOL_NAME"));
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
        // Each column spec is KEY|label|width, with an optional fourth part R; a null source falls
        // back to the context's properties.
        new VolumeListPage(this, parent, new String[] {"VOLUME_NAME|Volume|140", "STORAGE_POOL_NAME|Storage pool|120",
                "DEVICE_CLASS_NAME|Device class|110", "ESTIMATED_CAPACITY|Capacity|90|R", "PCT_UTIL|Used %|70|R",
                "VOLUME_STATUS|Status|80", "ACCESS|Access|90", "NUMBER_OF_READ_ERRORS|Read errors|80|R",
                "NUMBER_OF_WRITE_ERRORS|Write errors|80|R", "APPROX_DATE_LAST_WRITTEN|Last written|140"},
                source == null ? properties : source);
    }
}
