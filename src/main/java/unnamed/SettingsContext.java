/*
 * Holds the state of the file space page. open copies the session's node names into source and
 * then builds the page, passing it this host and the column list. result starts empty until
 * loadResult replaces it with the session's answer to the all-file-spaces command.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.TextField;

import tobject.TResult;

/** Host of the file space page: the server's session, the node filter and the file spaces read last. */
class SettingsContext {
    /**
     * Each column is one string: a result column key and a caption, then further bar-separated
     * settings, with some entries ending in R.
     */
    static final String[] COLUMNS = {"NODE_NAME|Node|140", "FILESPACE_NAME|File space|220", "FSID|FSID|50|R",
            "PLATFORM|Platform|100", "FILESPACE_TYPE|Type|80", "CAPACITY|Capacity|100|R", "PCT_UTIL|Utilized|70|R",
            "LAST_BACKUP_START_DATE_TIME|Last backup|150"};

    final Session2 service;
    // the node names the filter offers
    final List<String> source = new ArrayList<>();
    TextField filterField;
    TResult result = new TResult();

    SettingsContext(Session2 service) {
        this.service = service;
    }

    void open(Composite parent) {
        source.addAll(service.getItemNames());
        new SettingsPage6(this, parent, COLUMNS);
    }

    // the file spaces of all nodes, from the cache until the page refreshes
    void loadResult() {
        result = service.loadResult(Mode.ALLFILESPACES.command());
    }
}
