/*
 * The constructor reads the node names and device class names from the context before the form
 * opens, and fillContent lays out the fields. matches checks the required fields and copies the
 * others into a parameter object. checkInput fills defaultObject that way and sends one define
 * backupset command built from the node, the name and those parameters.
 */
package unnamed;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

import shop.ComboField;
import shop.ItemEditor;
import shop.SpinnerField;
import shop.TextField2;
import shop.Widgets;

import tobject.TObject;

/** Defines a backup set that exists on volumes (made by another server): node, name, device class, volumes. */
class NewObjectFactory extends ItemEditor {
    private final Context target;
    private final ArrayList<String> nodes = new ArrayList<>();
    private final ArrayList<String> devclasses = new ArrayList<>();
    private ComboField nodeCombo, devclassCombo;
    private TextField2 nameField, volumesField, descriptionField;
    private SpinnerField retentionSpinner;

    NewObjectFactory(Context target) throws ServiceException {
        super(target);
        this.target = target;
        // Service errors while reading either list escape the constructor, so the editor is not
        // built without its choices.
        nodes.addAll(target.getItemNames());
        devclasses.addAll(target.listObjects(true).getColumnValues("DEVICE_CLASS_NAME"));
        setTitle("Define backup set");
        setMessage("A backup set on volumes that another server generated");
    }

    @Override
    protected void fillContent(Composite parent) {
        Composite form = Widgets.createGrid(parent, 2);
        nodeCombo = new ComboField(form, "Node", nodes, "");
        nameField = new TextField2(form, "Backup set", "", 30).required();
        devclassCombo = new ComboField(form, "Device class", devclasses, "");
        volumesField = new TextField2(form, "Volumes", "", 255).required();
        retentionSpinner = new SpinnerField(form, "Retention", 365, 0, 30000, "days");
        descriptionField = new TextField2(form, "Description", "", 255);
    }

    @Override
    protected boolean matches(TObject parameters) {
        // Any empty required field stops the check before a parameter is written. Retention and
        // description are always put, even a blank description.
        if (!checkRequired(nodeCombo) || !checkRequired(nameField) || !checkRequired(devclassCombo)
                || !checkRequired(volumesField))
            return false;
        parameters.put("DEVCLASS", devclassCombo.getValue()).put("VOLUMES", volumesField.getText().trim())
                .put("RETENTION", retentionSpinner.getNumber()).put("DESCRIPTION", descriptionField.getText().trim());
        return true;
    }

    @Override
    protected boolean checkInput() {
        if (!matches(defaultObject))
            return false;
        try {
            setResult(target.findResult("define backupset " + nodeCombo.getValue() + " "
                    + nameField.getText().trim() + Checks2.parameters(defaultObject)));
            return true;
        } catch (ServiceException e) {
            return Widgets.showError(e.getMessage());
        }
    }
}
