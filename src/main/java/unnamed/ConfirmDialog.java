/*
 * A confirmation dialog marked dangerous. Its text warns about running jobs, and OK calls
 * sendResetCommand on the panel's context and reports the hand-off.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import shop.ResultDialog;
import shop.Widgets;

// Resets the tape library through its tool, after the user confirmed.
class ConfirmDialog extends ResultDialog {
    private final ChecksumPanel context;

    ConfirmDialog(ChecksumPanel context) {
        super("Reset");
        this.context = context;
        setAreaTitle("Reset library " + context.context.getSerial());
        markDangerous();
    }

    @Override
    protected void fillContent(Composite container) {
        new LabelField(container, "Running jobs that use the library's drives fail when it resets.");
    }

    @Override
    protected boolean checkInput() {
        // True is returned whenever sendResetCommand returns, after the info message.
        context.context.sendResetCommand();
        Widgets.showInfo("The reset is handed to the library's tool.");
        return true;
    }
}
