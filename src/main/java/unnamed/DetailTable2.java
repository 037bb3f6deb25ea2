/*
 * loadData prefers the version list the item already holds and reads the object through the
 * panel's REST client only when that list is empty. A double click adds a copy of the row to the
 * panel's restore list. The static helpers rowsOf and columnsOf are shared with DetailDialog4 and
 * DetailTable: one finds the list in a reply, the other derives column specs from that list's
 * first row.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.ConfigFlag;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;

/**
 * The backup versions of one object of the client, read through the client's REST service (or the list the
 * object already holds); a double click puts a version on the restore list of the details tab.
 */
class DetailTable2 extends BasePage {
    final SyncSettingsPanel panel;
    private final TObject item;

    DetailTable2(SyncSettingsPanel panel, Composite parent, String[] columns, EnumSet<ConfigFlag> flags, TObject item) {
        this.panel = panel;
        this.item = item;
        super(parent, columns, flags);
    }

    @Override
    protected TResult loadData() {
        TResult held = rowsOf(item);
        // An empty held list, such as when the item carries no versions, triggers a read from the
        // service.
        return held.isEmpty() ? rowsOf(panel.restClient.getBackupObject(item)) : held;
    }

    @Override
    protected void onEdit(TObject row) {
        panel.addHistoryItem(row.clone());
    }

    // the list in a reply of the REST service, whatever its name
    static TResult rowsOf(TObject reply) {
        for (Map.Entry<String, Value> e : reply) {
            // The first entry, in the reply's iteration order, whose value is a TResult wins; a
            // reply without one gives a new empty TResult.
            if (e.getValue().object instanceof TResult rows) {
                return rows;
            }
        }
        return new TResult();
    }

    /**
     * Gives one "KEY|Label" spec per plain entry of the first row; e.g. START_DATE becomes
     * "START_DATE|Start date". Empty rows give no columns.
     */
    static String[] columnsOf(TResult rows) {
        List<String> specs = new ArrayList<>();
        if (!rows.isEmpty()) {
            for (Map.Entry<String, Value> e : rows.first()) {
                if (e.getValue().object == null) {
                    String label = e.getKey().toLowerCase().replace('_', ' ');
                    specs.add(e.getKey() + "|" + Character.toUpperCase(label.charAt(0)) + label.substring(1));
                }
            }
        }
        return specs.toArray(new String[0]);
    }
}
