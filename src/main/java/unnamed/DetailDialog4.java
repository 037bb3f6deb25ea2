/*
 * Shows the plain entries of a backup object as label fields and, under them, a table of its
 * versions read once from the client's REST service. The rows read are stored on a clone of the
 * object, so the table can show them without a second read. A REST error becomes the dialog's
 * error message, but the table is still built. On OK the selected version, if there is one, is
 * copied onto the panel's restore list, and the dialog always closes.
 */
package unnamed;

import java.util.EnumSet;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import shop.ConfigFlag;
import shop.LabelField;
import shop.ResultDialog;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;

/** Shows an object of the client's backups with its versions; OK puts the selected version on the restore list. */
class DetailDialog4 extends ResultDialog {
    private final SyncSettingsPanel panel;
    private final TObject item;
    private DetailTable2 versions;

    DetailDialog4(SyncSettingsPanel panel, TObject item) {
        super("Backup object");
        this.panel = panel;
        this.item = item;
        setAreaTitle("Versions of the object");
        setWidth(760);
    }

    @Override
    protected void fillContent(Composite container) {
        Composite fields = Widgets.createGrid(container, 2);
        // Only entries without a nested object become fields; the label is the key in lower case
        // with underscores as spaces, e.g. BACKUP_DATE becomes "backup date".
        for (Map.Entry<String, Value> e : item) {
            if (e.getValue().object == null) {
                new LabelField(fields, e.getKey().toLowerCase().replace('_', ' '), e.getValue().stringValue);
            }
        }
        // read the versions once: their entries name the columns
        TResult rows = DetailTable2.rowsOf(panel.restClient.getBackupObject(item));
        if (!panel.restClient.isOk()) {
            setErrorMessage(panel.restClient.getResponseMessage());
        }
        // DetailTable2.loadData finds these rows through rowsOf; if the list is empty, the table
        // asks the REST service again on its own.
        TObject held = item.clone().put("versions", rows);
        versions = new DetailTable2(panel, container, DetailTable2.columnsOf(rows),
                EnumSet.of(ConfigFlag.T_NOMENU, ConfigFlag.NO_DETAILS, ConfigFlag.T_NOREFRESHICON), held);
    }

    @Override
    protected boolean checkInput() {
        TObject version = versions.getSelectedObject();
        // An empty selection adds nothing, and OK still closes the dialog because checkInput
        // returns true.
        if (!version.isEmpty()) {
            panel.addHistoryItem(version.clone());
        }
        return true;
    }
}
