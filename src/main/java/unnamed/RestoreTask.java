/*
 * Dialog that offers each local file space of the SyncSettingsPanel as a choice and takes an
 * optional folder below it. When the input passes, it joins both into selection. execute opens the
 * dialog and reports whether it closed with OK; selection is meaningful only then. fillContent
 * builds the two fields and checkInput computes the path.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import shop.ComboField;
import shop.ResultDialog;
import shop.TextField2;
import shop.Widgets;

import tobject.TObject;
import tobject.Value;

/** Asks where restored files go: one of the client's local file spaces, or a folder below it. */
class RestoreTask extends ResultDialog {
    private final SyncSettingsPanel context;
    private ComboField place;
    private TextField2 folder;
    /**
     * The joined destination; it stays empty until checkInput accepts the input.
     */
    String selection = "";

    RestoreTask(SyncSettingsPanel context) {
        super("Restore destination");
        this.context = context;
        setAreaTitle("Where the restored files go");
        setWidth(520);
    }

    boolean execute() {
        return open() == Window.OK;
    }

    @Override
    protected void fillContent(Composite container) {
        List<String> names = new ArrayList<>();
        // localItems may be null; the combo then has no options.
        if (context.localItems != null) {
            for (TObject row : context.localItems) {
                names.add(nameOf(row));
            }
        }
        Composite grid = Widgets.createGrid(container, 2);
        place = new ComboField(grid, "File space", ComboField.optionsOf(names), "");
        folder = new TextField2(grid, "Folder below it", "", 512);
    }

    @Override
    protected boolean checkInput() {
        if (!isInputValid(place)) {
            return false;
        }
        String base = place.getValue();
        String sub = folder.getText().trim();
        // The separator follows the base: a base holding a backslash joins with a backslash, any
        // other base with a slash.
        String separator = base.contains("\\") ? "\\" : "/";
        // Example: base C:\data with sub logs gives C:\data\logs; base /srv/ with sub logs gives
        // /srv/logs, because the base already ends with the separator; a sub starting with the
        // separator is appended as is; an empty sub gives the base alone.
        selection = sub.isEmpty() ? base
                : base.endsWith(separator) || sub.startsWith(separator) ? base + sub : base + separator + sub;
        return true;
    }

    /**
     * Uses the name column when it is filled. Otherwise it takes the first entry that holds a
     * non-empty plain string and no object, and otherwise it returns an empty name.
     */
    private static String nameOf(TObject row) {
        if (!row.isEmptyValue("name")) {
            return row.get("name");
        }
        for (Map.Entry<String, Value> e : row) {
            if (e.getValue().object == null && !e.getValue().stringValue.isEmpty()) {
                return e.getValue().stringValue;
            }
        }
        return "";
    }
}
