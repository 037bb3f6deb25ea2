/*
 * Works on a clone of the given row. fillContent shows the node and the name as labels and starts
 * the spinner at the row's retention. checkInput copies the retention and the description into
 * defaultObject and sends one update backupset command.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.ItemEditor;
import shop.LabelField;
import shop.SpinnerField;
import shop.TextField2;
import shop.Widgets;

import tobject.TObject;

/** Changes how long a backup set is kept and its description, starting from a copy of its row. */
class ObjectCopier extends ItemEditor {
    private final TObject backupSet;
    private final Context target;
    private SpinnerField retentionSpinner;
    private TextField2 descriptionField;

    ObjectCopier(TObject backupSet, Context target) {
        super(target);
        this.backupSet = backupSet.clone();
        this.target = target;
        setTitle("Backup set " + backupSet.get("BACKUP_SET_NAME"));
        setMessage("Retention and description of the backup set");
    }

    @Override
    protected void fillContent(Composite parent) {
        Composite form = Widgets.createGrid(parent, 2);
        new LabelField(form, "Node", backupSet.get("NODE_NAME"));
        new LabelField(form, "Backup set", backupSet.get("BACKUP_SET_NAME"));
        retentionSpinner = new SpinnerField(form, "Retention",
                (int) Session2.number(backupSet.get("RETENTION_PERIOD")), 0, 30000, "days");
        descriptionField = new TextField2(form, "Description", backupSet.get("DESCRIPTION"), 255);
    }

    @Override
    protected boolean matches(TObject parameters) {
        parameters.put("RETENTION", retentionSpinner.getNumber()).put("DESCRIPTION", descriptionField.getText().trim());
        return true;
    }

    @Override
    protected boolean checkInput() {
        // matches always returns true here, so its result is ignored and the command is always
        // sent.
        matches(defaultObject);
        try {
            setResult(target.findResult("update backupset " + backupSet.get("NODE_NAME") + " "
                    + backupSet.get("BACKUP_SET_NAME") + Checks2.parameters(defaultObject)));
            return true;
        } catch (ServiceException e) {
            return Widgets.showError(e.getMessage());
        }
    }
}
