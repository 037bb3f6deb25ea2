/*
 * Lists a server's storage pool names at construction, for a pool filter, and lays out the fields
 * of one occupancy row's file space as label fields. render asks the session for all file spaces
 * of the row's node and shows those whose name matches the row's.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;

import tobject.TObject;
import tobject.Value;

/** Reads the occupancy of a server's storage (its SQL table) and shows the file space of an occupancy row. */
class QueryRunner {
    final Session2 session;
    final String sourceTable = "OCCUPANCY";
    // the server's storage pools, choices of the pool filter
    final List<String> connection = new ArrayList<>();

    QueryRunner(Session2 session) {
        this.session = session;
        try {
            // A failure partway keeps the names already added.
            for (TObject pool : session.fetchSecondRows(true)) {
                connection.add(pool.get("STORAGE_POOL_NAME"));
            }
        } catch (ServiceException e) {
            // the pool filter then offers no choices
        }
    }

    void render(Composite parent, TObject row) {
        try {
            for (TObject space : session.getEntries(row.get("NODE_NAME"))) {
                // Every matching entry is shown, so duplicates of a name each add their own set of
                // fields.
                if (space.get("FILESPACE_NAME").equals(row.get("FILESPACE_NAME"))) {
                    for (Map.Entry<String, Value> e : space) {
                        new LabelField(parent, space.describeValue(e.getKey()), e.getValue().stringValue);
                    }
                }
            }
        } catch (ServiceException e) {
            new LabelField(parent, "Error", e.getMessage());
        }
    }
}
