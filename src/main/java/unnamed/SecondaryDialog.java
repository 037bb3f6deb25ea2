/*
 * Lists the server's directory-type storage pools in a combo and, on OK, sends the statistics
 * command for the chosen pool and the context's node. checkInput() both validates and does the
 * work: the command's reply becomes the dialog's result, and the cached statistics list is
 * dropped.
 */
package unnamed;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;

import shop.ComboField;
import shop.ResultDialog;

import tobject.TResult;

// Has the server generate new deduplication statistics of a node in a directory-container pool.
class SecondaryDialog extends ResultDialog {
    private final FormHost context;
    private ComboField pool;

    SecondaryDialog(FormHost context) {
        super("Deduplication statistics");
        this.context = context;
        setAreaTitle("Generate the deduplication statistics of node " + context.node);
        setSaveOnOk(true);
    }

    @Override
    protected void fillContent(Composite container) {
        TResult pools = new TResult();
        try {
            // Only pools whose STORAGE_TYPE is DIRECTORY are offered; if the pool list cannot be
            // read, the error shows as the dialog's message and the combo starts empty.
            pools = context.connection.getStatusRows().filterEquals("STORAGE_TYPE", "DIRECTORY");
        } catch (ServiceException e) {
            setMessage(e.getMessage(), IMessageProvider.ERROR);
        }
        pool = new ComboField(container, "Storage pool", pools.getColumnValues("STORAGE_POOL_NAME"), "");
    }

    @Override
    protected boolean checkInput() {
        if (pool.getValue().isEmpty()) {
            setMessage("Choose a storage pool.", IMessageProvider.ERROR);
            return false;
        }
        try {
            setResult(context.connection.ask("generate dedupstats " + pool.getValue() + " " + context.node));
            // Dropped only after the command succeeded, so the next read of the statistics list
            // asks the server again.
            context.connection.invalidate(Mode.DEDUPSTATSPOOL);
            return true;
        } catch (ServiceException e) {
            // A failing command leaves its server message on the dialog, and the input is not
            // accepted.
            setMessage(e.getMessage(), IMessageProvider.ERROR);
            return false;
        }
    }
}
