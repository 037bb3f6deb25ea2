/*
 * Shows a single-choice list of names, each optionally followed by a detail in brackets, and hands
 * back the chosen entry through choose. The constructor flattens the given rows at once into
 * parallel names and details lists; the default constructor first asks every backup server in the
 * store for its administrators. createDialogArea fills the list from these lists, and okPressed
 * copies the selected entry into chosen and chosenDetail before the dialog closes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.Startup;

import shop.Widgets;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;

/**
 * Lets the user choose one entry of a list: by default an administrator of the backup servers in the store
 * (for a console user who logs in as that administrator), or any rows (first value: the name, second: a detail).
 */
public class UserPrefsPage extends Dialog {
    private static String[] marker = new String[0];
    private final String title;
    /**
     * names and details stay parallel: index i of each belongs to entry i of the list.
     */
    private final List<String> names = new ArrayList<>();
    private final List<String> details = new ArrayList<>();
    private org.eclipse.swt.widgets.List list;
    String chosen;
    String chosenDetail = "";

    public UserPrefsPage() {
        this("Backup server administrator", administrators());
    }

    UserPrefsPage(String title, TResult rows) {
        super(Display.getCurrent().getActiveShell());
        this.title = title;
        for (TObject row : rows) {
            List<String> values = new ArrayList<>();
            // Values are taken in the row's iteration order, so the name must come first;
            // administrators puts NAME before SERVER.
            for (Map.Entry<String, Value> e : row)
                values.add(e.getValue().stringValue);
            // Blank names and repeats are dropped and the first row of a name keeps its detail:
            // rows (A,s1), (A,s2), ( ,s3) give only A with detail s1.
            if (!values.isEmpty() && !values.get(0).isBlank() && !names.contains(values.get(0))) {
                names.add(values.get(0));
                details.add(values.size() > 1 ? values.get(1) : "");
            }
        }
    }

    static String[] getMarker() {
        return marker;
    }

    static void setMarker(String[] value) {
        marker = value;
    }

    private static TResult administrators() {
        TResult rows = new TResult();
        for (TObject server : Startup.sessionStore.findAll()) {
            try {
                // Each server gets its own session; one that fails with ServiceException adds
                // nothing while the others are still asked.
                Session2 session = new Session2(server);
                for (TObject admin : session.listItems(true))
                    if (!admin.isEmptyValue("ADMINISTRATOR_NAME"))
                        rows.add(new TObject().put("NAME", admin.get("ADMINISTRATOR_NAME")).put("SERVER", session.getName()));
            } catch (ServiceException e) {
                // a server that does not answer offers no administrators
            }
        }
        return rows;
    }

    /** True when the user chose an entry; chosen (and chosenDetail) then hold it. */
    boolean choose() {
        // An empty list is reported without opening the dialog.
        if (names.isEmpty())
            return Widgets.showError("There is nothing to choose from.");
        return open() == OK && chosen != null;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Point getInitialSize() {
        return new Point(460, 420);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        list = new org.eclipse.swt.widgets.List(area, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        list.setLayoutData(new GridData(GridData.FILL_BOTH));
        for (int i = 0; i < names.size(); i++)
            list.add(details.get(i).isEmpty() ? names.get(i) : names.get(i) + "  (" + details.get(i) + ")");
        // The first entry is preselected, so pressing Choose at once takes it.
        list.select(0);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        createButton(parent, IDialogConstants.OK_ID, "Choose", true);
    }

    @Override
    protected void okPressed() {
        int index = list.getSelectionIndex();
        // With nothing selected, chosen stays null and choose returns false although OK was
        // pressed.
        if (index >= 0) {
            chosen = names.get(index);
            chosenDetail = details.get(index);
        }
        super.okPressed();
    }
}
