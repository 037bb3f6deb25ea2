/*
 * Offers two element address spinners, each from 1 to 65535 and starting at 1. OK rejects equal
 * addresses. Otherwise it sends the move through the context's library tool, using the command
 * that matches the library model, and reports that the move was handed over.
 */
package unnamed;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;

import shop.ResultDialog;
import shop.SpinnerField;
import shop.Widgets;

// Moves a cartridge from one element address of the tape library to another through the library's tool.
class DetailsDialog extends ResultDialog {
    private final ChecksumPanel context;
    private SpinnerField source;
    private SpinnerField destination;

    DetailsDialog(ChecksumPanel context) {
        super("Move cartridge");
        this.context = context;
        setAreaTitle("Move a cartridge in library " + context.context.getSerial());
    }

    @Override
    protected void fillContent(Composite container) {
        source = new SpinnerField(container, "From element", 1, 1, 65535);
        destination = new SpinnerField(container, "To element", 1, 1, 65535);
    }

    @Override
    protected boolean checkInput() {
        int from = source.getNumber();
        int to = destination.getNumber();
        // Equal addresses keep the dialog open with an error, and nothing is sent.
        if (from == to) {
            setMessage("Source and destination are the same element.", IMessageProvider.ERROR);
            return false;
        }
        // A TS4500 gets sendPairCommandB; every other model gets sendPairCommand.
        if (context.context.isDeviceType(DeviceType.TS4500))
            context.context.sendPairCommandB(from, to);
        else
            context.context.sendPairCommand(from, to);
        // The message tells only that the command was passed on; the outcome of the move is not
        // checked here.
        Widgets.showInfo("The move from " + from + " to " + to + " is handed to the library's tool.");
        return true;
    }
}
