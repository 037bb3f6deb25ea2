/*
 * Base editor for a device class. createContents() first loads the choice lists from the session
 * (allowed values, server names, and the formats of the entry's device type), then builds the
 * fields, which a subclass creates. matches() copies each field that exists and is filled into a
 * parameter object under its command keyword. validate() merges those parameters into the entry
 * and names the update command.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import app.Answer;

import shop.CheckField;
import shop.ComboField;
import shop.FieldBase;
import shop.ItemEditor;
import shop.SpinnerField;
import shop.TextField2;
import shop.ToggleSpinner;
import shop.Widgets;

import tobject.TObject;

/** Editor of a device class of the backup server; a subclass builds the fields of its device type. */
abstract class BaseForm extends ItemEditor {
    // the parameters the user set, as the command takes them
    protected final TObject owner = new TObject();

    // choices: the libraries and servers the server defines, the formats of this device type, fixed option values
    protected final ArrayList<String> extraKeys = new ArrayList<>();
    /**
     * Names read from the SERVER_NAME column of the session's fetchSeventhRows.
     */
    protected final ArrayList<String> queryNames = new ArrayList<>();
    protected final ArrayList<String> formats = new ArrayList<>();
    /**
     * All of these names refer to the same list as formats, so adding to any one of them changes
     * all of them.
     */
    protected final ArrayList<String> typeAModes = formats, typeCModes = formats, typeDModes = formats,
            typeFModes = formats, typeJModes = formats, typeKModes = formats, flagNames = formats, skipNames = formats;
    protected final ArrayList<String> rangeNames = new ArrayList<>(List.of("NO", "YES"));
    protected final ArrayList<String> dateNames = new ArrayList<>(List.of("OFF", "ON", "ALLOW", "EXTERNAL"));
    protected final ArrayList<String> benefitNames = new ArrayList<>(List.of("NO", "READWRITE", "WRITEONLY"));
    protected final ArrayList<String> sizeNames = new ArrayList<>(List.of("100", "90", "20"));

    /**
     * Fields a subclass does not create stay null; put() and validate() skip null fields.
     */
    protected TextField2 nameField, descriptionField, sizeField, secretField, secretText, passwordField, positionField;
    protected ComboField categoryCombo, modeCombo, aliasCombo, limitCombo, parentCombo, gradeCombo, benefitCombo,
            queryCombo;
    protected SpinnerField rangeSpinner, countSpinner, maxSpinner, firstLevelSpinner, secondLevelSpinner;
    protected ToggleSpinner memoSpinner;
    protected CheckField flagCheck;

    protected BaseForm(Session2 session) {
        super(session);
    }

    // the choices depend on the entry, which the subclass reads after this constructor
    @Override
    protected void createContents(Composite parent) {
        // "DRIVE" is always the first format offered.
        formats.add("DRIVE");
        try {
            extraKeys.addAll(session.getAllowedValues());
            session.fetchSeventhRows().forEach(server -> queryNames.add(server.get("SERVER_NAME")));
            // Single quotes are removed from the device type before it is placed in the query's
            // quoted value.
            String type = item.get("DEVICE_TYPE").replace("'", "");
            session.findResult("select distinct format from devclasses where devtype='" + type + "'").forEach(row -> {
                // Empty and already listed formats are skipped.
                if (!row.get("FORMAT").isEmpty() && !formats.contains(row.get("FORMAT")))
                    formats.add(row.get("FORMAT"));
            });
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
        // Runs after the lists are filled, so the fields see the choices; after a session error
        // the form is still built with whatever was loaded.
        super.createContents(parent);
    }

    /** Takes the fields into the entry; the entry then names the command that saves it. */
    protected boolean validate(TObject entry) {
        if (nameField != null && !checkRequired(nameField))
            return false;
        // Fills owner from the fields; that call always returns true.
        if (!matches(owner))
            return false;
        // Every parameter is copied into the entry as its string value.
        owner.forEach((key, value) -> entry.put(key, value.stringValue));
        // The command names the entry's DEVICE_CLASS_NAME.
        entry.put("COMMAND", "update devclass " + entry.get("DEVICE_CLASS_NAME"));
        return true;
    }

    @Override
    protected boolean matches(TObject parameters) {
        // Pairs of fields share a key, and the later filled field overwrites the earlier; if both
        // library combos are filled, parentCombo's value is kept.
        put(parameters, "LIBRARY", categoryCombo);
        put(parameters, "LIBRARY", parentCombo);
        put(parameters, "FORMAT", modeCombo);
        put(parameters, "ESTCAPACITY", secretField);
        put(parameters, "ESTCAPACITY", sizeField);
        put(parameters, "MAXCAPACITY", secretText);
        put(parameters, "PREFIX", passwordField);
        put(parameters, "DIRECTORY", positionField);
        put(parameters, "DESCRIPTION", descriptionField);
        put(parameters, "MOUNTWAIT", rangeSpinner);
        put(parameters, "MOUNTRETENTION", countSpinner);
        put(parameters, "MOUNTLIMIT", maxSpinner);
        put(parameters, "RETRYPERIOD", firstLevelSpinner);
        put(parameters, "RETRYINTERVAL", secondLevelSpinner);
        put(parameters, "WORM", aliasCombo);
        put(parameters, "DRIVEENCRYPTION", limitCombo);
        put(parameters, "LBPROTECT", benefitCombo);
        put(parameters, "SCALECAPACITY", gradeCombo);
        put(parameters, "SERVERNAME", queryCombo);
        // When present, memoSpinner replaces any MOUNTLIMIT that maxSpinner set.
        if (memoSpinner != null)
            parameters.put("MOUNTLIMIT", memoSpinner.getValue());
        if (flagCheck != null)
            parameters.put("SHARED", flagCheck.getValue(Answer.YES_NO));
        return true;
    }

    private static void put(TObject parameters, String key, FieldBase field) {
        // Null, disposed and blank fields are skipped; a combo contributes its getValue() rather
        // than its shown text.
        if (field != null && !field.getControl().isDisposed() && !field.getText().trim().isEmpty())
            parameters.put(key, field instanceof ComboField combo ? combo.getValue() : field.getText().trim());
    }
}
