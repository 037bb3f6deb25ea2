/*
 * Builds one grid row of radio buttons, one per choice, and keeps the text of the selected one in
 * mode. The first choice starts selected, and each button's listener updates mode when the user
 * picks another.
 */
package shop;

import java.io.Serializable;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

// A row of radio buttons; mode holds the text of the chosen one.
public class ColumnPicker {
    public String mode = "";

    public ColumnPicker(Composite parent, List<String> choices) {
        Composite row = new Composite(parent, SWT.NONE);
        // At least one column, so an empty choice list still gives a valid GridLayout.
        row.setLayout(new GridLayout(Math.max(1, choices.size()), false));
        row.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        for (String choice : choices) {
            Button button = new Button(row, SWT.RADIO);
            button.setText(choice);
            button.addListener(SWT.Selection, (Listener & Serializable) e -> {
                // SWT sends Selection to the radio button being unchecked as well as to the one
                // being checked, so only the checked one may set mode.
                if (button.getSelection()) {
                    mode = choice;
                }
            });
            // mode is empty only until the first button is made, so this selects the first choice;
            // a choice that is itself "" leaves mode empty, and the next button gets selected too.
            if (mode.isEmpty()) {
                button.setSelection(true);
                mode = choice;
            }
        }
    }
}
