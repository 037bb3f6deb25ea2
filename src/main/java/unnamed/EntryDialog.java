/*
 * When opened, takes the library name from the page's selected row. With no name it reloads the
 * page and returns CANCEL without showing the dialog. Otherwise one checkbox chooses
 * checklabel=barcode or checklabel=yes for the audit library command, which is followed by a
 * refresh of the library volume list. The page is reloaded once the dialog closes, whatever its
 * result.
 */
package unnamed;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;

import shop.CheckField;
import shop.ResultDialog;

// Audits the inventory of the library selected on the library list; the list is read again afterwards.
class EntryDialog extends ResultDialog {
    private final ObjectDetailPage page;
    private final Session2 target;
    private String library = "";
    private CheckField barcodes;

    EntryDialog(ObjectDetailPage page, Session2 target) {
        super("Library audit");
        this.page = page;
        this.target = target;
        setSaveOnOk(true);
    }

    @Override
    public int open() {
        library = page.getSelectedObject().get("LIBRARY_NAME");
        // An empty name means there is no library to audit, so the dialog is never shown.
        if (library.isEmpty()) {
            page.reload(true);
            return CANCEL;
        }
        setAreaTitle("Audit the inventory of library " + library);
        int code = super.open();
        // The reload follows every close, whether OK or Cancel.
        page.reload(true);
        return code;
    }

    @Override
    protected void fillContent(Composite container) {
        barcodes = new CheckField(container, "Read the barcodes only (no mounts)", true);
    }

    @Override
    protected boolean checkInput() {
        try {
            // Checked sends checklabel=barcode, unchecked sends checklabel=yes; a failure shows
            // the server's message and keeps the dialog open.
            setResult(target.ask("audit library " + library + " checklabel=" + (barcodes.isChecked() ? "barcode" : "yes")));
            target.refresh(Mode.LIBVOLUMES);
            return true;
        } catch (ServiceException e) {
            setMessage(e.getMessage(), IMessageProvider.ERROR);
            return false;
        }
    }
}
