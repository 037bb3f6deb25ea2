/*
 * Reads the library named in the given row afresh at construction and shows its three options as
 * combos preset to the current values. On OK it sends one update library command with all three
 * options, then refreshes the session's library list. A failure keeps the dialog open with the
 * server's message.
 */
package unnamed;

import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;

import shop.ComboField;
import shop.ResultDialog;

import tobject.TObject;

// Changes the options of a library.
class EditObjectDialog extends ResultDialog {
    private static final List<String> YES_NO = List.of("YES", "NO");
    private final Session2 target;
    private final TObject library;
    private ComboField autolabel;
    private ComboField resetDrives;
    private ComboField relabelScratch;

    EditObjectDialog(Session2 target, TObject row) throws ServiceException {
        super("Library");
        this.target = target;
        // Only the first row of the reply is used; a failed read makes the constructor throw, and
        // no dialog is built.
        this.library = target.ask(Mode.LIBRARIES.command(row.get("LIBRARY_NAME"))).first();
        setAreaTitle("Options of library " + library.get("LIBRARY_NAME"));
        setSaveOnOk(true);
    }

    @Override
    protected void fillContent(Composite container) {
        // The current values are upper-cased to match the combo items, e.g. "Yes" becomes "YES".
        autolabel = new ComboField(container, "Label new cartridges", List.of("NO", "YES", "OVERWRITE"),
                library.get("AUTOLABEL").toUpperCase());
        resetDrives = new ComboField(container, "Reset drives on start", YES_NO, library.get("RESET_DRIVES").toUpperCase());
        relabelScratch = new ComboField(container, "Relabel scratch volumes", YES_NO,
                library.get("RELABEL_SCRATCH").toUpperCase());
    }

    @Override
    protected boolean checkInput() {
        try {
            // All three options are sent even when unchanged; the library list is refreshed only
            // after the update succeeds.
            setResult(target.ask("update library " + library.get("LIBRARY_NAME") + " autolabel=" + autolabel.getValue()
                    + " resetdrives=" + resetDrives.getValue() + " relabelscratch=" + relabelScratch.getValue()));
            target.refresh(Mode.LIBRARIES);
            return true;
        } catch (ServiceException e) {
            setMessage(e.getMessage(), IMessageProvider.ERROR);
            return false;
        }
    }
}
