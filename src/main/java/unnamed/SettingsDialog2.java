/*
 * Builds a name field and a scrolling multi-line text area. On confirm it collects the non-blank
 * trimmed lines and sends them through the panel's context. It uses one upload call when no name
 * is given and another, which also takes the name, when one is given.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import shop.ResultDialog;
import shop.TextField2;
import shop.Widgets;

// Hands a list of cartridges (one volume serial a line) to the tape library's tool, with the name of a logical
// library to assign them to, or without one.
class SettingsDialog2 extends ResultDialog {
    private final ChecksumPanel context;
    private Text lines;
    private TextField2 name;

    SettingsDialog2(ChecksumPanel context) {
        super("Cartridges");
        this.context = context;
        setAreaTitle("Cartridge list for library " + context.context.getSerial());
    }

    @Override
    protected void fillContent(Composite container) {
        name = new TextField2(container, "Logical library", "", 40);
        lines = new Text(container, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 200;
        lines.setLayoutData(data);
    }

    @Override
    protected boolean checkInput() {
        ArrayList<String> list = new ArrayList<>();
        // \R matches any line break, so both Windows and Unix line endings split correctly. For
        // example, " A1 \r\n\n B2" yields [A1, B2].
        for (String line : lines.getText().split("\\R"))
            if (!line.isBlank())
                list.add(line.trim());
        if (list.isEmpty()) {
            setMessage("Enter at least one cartridge.", IMessageProvider.ERROR);
            return false;
        }
        // A name made only of spaces counts as no name.
        if (name.getText().isBlank())
            context.context.uploadLines(list);
        else
            context.context.uploadWithName(list, name.getText().trim());
        // The count is the number of non-blank lines as typed, duplicates included.
        Widgets.showInfo(list.size() + " cartridges handed to the library's tool.");
        return true;
    }
}
