/*
 * Hosts the tape health page and its Data. Data reads the pool names for the filter once. Each
 * fetch then gives every volume a store id, made on first sight, and drops the volumes whose ids
 * the store lists as published, so a volume taken off the page stays off on later reads.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.swt.widgets.Composite;

import app.AppLogger;
import app.EventType;
import app.Startup;
import app.auth.SessionState;

import shop.ConfigFlag;
import shop.TextField;

import tobject.TObject;
import tobject.TResult;

// Host of a server's tape health page: the pool filter and the data the page reads.
class ScreenContext {
    /**
     * The pool filter field is set from outside and stays null until then.
     */
    TextField dropDown;
    final Data data;

    ScreenContext(TreeMenuPage menu) {
        this.data = new Data(menu.session);
    }

    void createPage(Composite parent) {
        new TapeHealthPage(this, parent, new String[] {"VOLUME_NAME|Volume|110", "STGPOOL_NAME|Storage pool|120",
                "DEVCLASS_NAME|Device class|110", "STATUS|Status|80", "ACCESS|Access|90", "ERROR_STATE|In error|70",
                "READ_ERRORS|Read errors|80|R", "WRITE_ERRORS|Write errors|80|R", "TIMES_MOUNTED|Mounts|70|R",
                "LAST_WRITE_DATE|Last written|140", "LAST_READ_DATE|Last read|140"}, EnumSet.noneOf(ConfigFlag.class));
    }

    // The volumes with read or write errors, in error state or unavailable; each keeps an id in the store, and
    // the page's Delete takes a volume off the page by publishing its id (TAPEHEALTH).
    static final class Data {
        private final Session2 session;
        // the storage pools the filter offers
        final List<String> query = new ArrayList<>();
        // the volumes of the rows read last
        final List<String> selection = new ArrayList<>();

        Data(Session2 session) {
            this.session = session;
            try {
                // Runs once when Data is made; a failing read is logged and leaves the pool list
                // empty, and the page is still built.
                query.addAll(session.getStatusRows().getColumnValues("STORAGE_POOL_NAME"));
            } catch (ServiceException e) {
                AppLogger.LOGGER_MAIN.write(Level.WARNING, session.getName() + ": " + e.getMessage());
            }
        }

        /**
         * A failing query is logged and gives an empty result, and selection then keeps the
         * volumes of the read before.
         */
        TResult fetch() {
            TResult rows;
            try {
                rows = session.ask("select volume_name, stgpool_name, devclass_name, status, access, error_state,"
                        + " read_errors, write_errors, times_mounted, last_write_date, last_read_date from volumes"
                        + " where read_errors>0 or write_errors>0 or error_state='YES' or access='UNAVAILABLE'");
            } catch (ServiceException e) {
                AppLogger.LOGGER_MAIN.write(Level.WARNING, session.getName() + ": " + e.getMessage());
                return new TResult();
            }
            // The id is put under ID on each row before filtering, because the filter compares it
            // through getInt.
            for (TObject row : rows)
                row.put("ID", idOf(row.get("VOLUME_NAME")));
            // Without a store every row gets id 0 and nothing is filtered out.
            if (Startup.sessionStore != null) {
                List<Integer> deleted = Startup.sessionStore.findPublished(EventType.TAPEHEALTH);
                rows.removeWhere(row -> deleted.contains(row.getInt("ID")));
            }
            // selection is rebuilt only after filtering, so it lists exactly the rows returned.
            selection.clear();
            rows.forEach(row -> selection.add(row.get("VOLUME_NAME")));
            return rows;
        }

        private int idOf(String volume) {
            if (Startup.sessionStore == null)
                return 0;
            // The key joins session name and volume, so volume VOL1 on server A is A:VOL1, and the
            // same volume name on another server gets its own id.
            String name = session.getName() + ":" + volume;
            Long id = Startup.sessionStore.findId("TAPE", name);
            // A missing id is created under the session name with type TAPE and a fixed
            // description; if create also gives null, the row gets 0.
            if (id == null)
                id = Startup.sessionStore.create(session.getName(), "TAPE", "volume with errors", name, 0);
            return id == null ? 0 : id.intValue();
        }

        /**
         * Joins with commas and no spaces: a and b give "a,b", and an empty list gives an empty
         * string.
         */
        String encode(List<String> values) {
            return String.join(",", values);
        }

        void update(String key, String value) {
            // With no SessionState instance the setting is dropped.
            SessionState state = SessionState.getInstance();
            if (state != null)
                state.settings.put(key, value);
        }
    }
}
