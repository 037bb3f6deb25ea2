/*
 * An entry editor that reads one list entry and builds password, contact, e-mail, expiry and
 * optional description fields. On save, validate turns every enabled field into a PARAM.* or
 * column value of currentObject, and QueryDialog.command renders that into an update command. All
 * constructors end in the private one, which keeps the entry and fills the drop-down lists.
 * validate reads only fields that were built, are not disposed and are enabled, so subclass forms
 * that build a different set of fields reuse it unchanged. apply sends a command, refreshes the
 * session's current list and sets the collected replies as the dialog result.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.CheckField;
import shop.FieldBase;
import shop.ItemEditor;
import shop.SpinnerField;
import shop.TextField;
import shop.TextField2;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/**
 * Changes an entry of a server's list (an administrator, a node): its password, contact, e-mail address, password
 * expiry and description (UPDATE kind name ...). Subclasses give a form of their own (buildControls, save) and use
 * the fields and helpers kept here; the commands they run through apply() add to the dialog's result.
 */
public class SettingsPage extends ItemEditor {
    // a notice a form leaves for the next one; none unless a page leaves one
    private static String message;

    protected final String name;
    private final TObject entry;
    private final TResult messages = new TResult();
    private TextField2 passwordField;
    private TextField2 contactField;
    private TextField2 emailField;
    private TextField2 expiryField;
    private TextField2 descriptionField;

    // the fields of a subclass form and the values their drop-downs offer
    TextField2 nameField;
    TextField modeField;
    final List<String> modeDefault = new ArrayList<>();
    String modeValue = "";
    TextField secondaryField;
    final List<String> secondaryDefault = new ArrayList<>();
    CheckField enabledCheck;
    TextField hostField;
    final List<String> hostDefault = new ArrayList<>();
    SpinnerField portField;
    CheckField firstOptionCheck;
    CheckField secondOptionCheck;
    CheckField thirdOptionCheck;
    CheckField pathCheck;
    TextField pathField;
    final List<String> pathDefault = new ArrayList<>();
    CheckField extraCheck;
    TextField2 firstInputField;
    TextField2 secondInputField;

    public SettingsPage(TObject entry, Session2 session) throws ServiceException {
        // The name is the trimmed first value of the entry. An empty entry gives an empty name.
        this(entry.isEmpty() ? "" : entry.iterator().next().getValue().stringValue.trim(), session, entry);
    }

    public SettingsPage(String name, Session2 session) throws ServiceException {
        // Looks the entry up on the server by name before the shared constructor runs.
        this(name, session, session.lookup(name));
        Cipher5.use(session);
    }

    private SettingsPage(String name, Session2 session, TObject entry) throws ServiceException {
        super(session);
        this.name = name;
        this.entry = entry.clone();
        modeDefault.addAll(session.getCategories());
        // Each non-empty sixth-row group adds its first value. Empty groups add nothing.
        for (TObject group : session.fetchSixthRows())
            if (!group.isEmpty())
                secondaryDefault.add(group.iterator().next().getValue().stringValue);
        // An empty host always comes first. The entry's address follows only when resolveHost
        // finds one.
        hostDefault.add("");
        if (!resolveHost(entry).isEmpty())
            hostDefault.add(resolveHost(entry));
        setTitle(NewItemDialog.kind(session) + " " + name);
    }

    static String getMessage() {
        return message;
    }

    /** True when the user confirmed and the server took the changes. */
    public boolean run() {
        return openDialog();
    }

    @Override
    protected void fillContent(Composite parent) {
        buildControls(parent);
    }

    public void buildControls(Composite parent) {
        Composite grid = Widgets.createGrid(parent, 2);
        passwordField = new TextField2(grid, "New password (empty: unchanged)", "", 64);
        // The password field masks its input.
        passwordField.getControl().setEchoChar('*');
        contactField = new TextField2(grid, "Contact", RetentionSetEditDialog.value(entry, "CONTACT"), 255);
        emailField = new TextField2(grid, "E-mail address", RetentionSetEditDialog.value(entry, "EMAIL"), 64);
        expiryField = new TextField2(grid, "Password expiry (days)",
                RetentionSetEditDialog.value(entry, "PASSWORD_EXPIRATION").replaceAll("[^0-9]", ""), 4).withFormat("\\d*");
        // The description field exists only when the entry has that column. Otherwise it stays
        // null and validate skips it.
        if (entry.hasKey("DESCRIPTION"))
            descriptionField = new TextField2(grid, "Description", entry.get("DESCRIPTION"), 255);
    }

    @Override
    protected boolean matches(TObject object) {
        // Matching runs the full validation, which also rebuilds currentObject from the given
        // object.
        return validate(object);
    }

    @Override
    protected boolean validate(TObject original) {
        // currentObject is rebuilt from the given entry on every call, replacing whatever an
        // earlier call put there.
        currentObject = original.clone();
        if (isFieldEnabled(nameField) && nameField.getText().isBlank()) {
            Widgets.showError("A name is required.");
            return false;
        }
        if (isFieldEnabled(portField) && portField.getNumber() <= 0) {
            Widgets.showError("The port must be a number above 0.");
            return false;
        }
        if (isFieldEnabled(contactField))
            currentObject.put("PARAM.contact", contactField.getText().trim());
        if (isFieldEnabled(emailField))
            currentObject.put("PARAM.emailaddress", emailField.getText().trim());
        // A blank expiry puts no passexp value.
        if (isFieldEnabled(expiryField) && !expiryField.getText().isBlank())
            currentObject.put("PARAM.passexp", expiryField.getText().trim());
        if (isFieldEnabled(descriptionField))
            currentObject.put("PARAM.description", descriptionField.getText().trim());
        // the fields of a node form
        currentObject.put("NAME", isFieldEnabled(nameField) ? nameField.getText().trim().toUpperCase() : name);
        if (isFieldEnabled(modeField) && !modeField.getText().isBlank())
            currentObject.put("PARAM.domain", modeField.getText().trim());
        if (isFieldEnabled(secondaryField))
            currentObject.put("NODE_GROUP", secondaryField.getText().trim());
        if (isFieldEnabled(enabledCheck))
            currentObject.put("ENABLED", enabledCheck.getValue(app.Answer.YES_NO));
        if (isFieldEnabled(hostField))
            currentObject.put("HIGH_LEVEL_ADDRESS", hostField.getText().trim());
        if (isFieldEnabled(portField))
            currentObject.put("LOW_LEVEL_ADDRESS", portField.getNumber());
        if (isFieldEnabled(firstOptionCheck))
            currentObject.put("PARAM.archdelete", firstOptionCheck.getValue(app.Answer.YES_NO));
        if (isFieldEnabled(secondOptionCheck))
            currentObject.put("PARAM.backdelete", secondOptionCheck.getValue(app.Answer.YES_NO));
        if (isFieldEnabled(thirdOptionCheck))
            currentObject.put("PARAM.keepmp", thirdOptionCheck.getValue(app.Answer.YES_NO));
        // cloptset is put only when the path checkbox is ticked and the path field is enabled as
        // well.
        if (isFieldEnabled(pathCheck) && pathCheck.isChecked() && isFieldEnabled(pathField))
            currentObject.put("PARAM.cloptset", pathField.getText().trim());
        if (isFieldEnabled(extraCheck) && extraCheck.isChecked())
            currentObject.put("PARAM.forcepwreset", "yes");
        // These two run after the contact and e-mail fields above, so when enabled they overwrite
        // those values.
        if (isFieldEnabled(firstInputField))
            currentObject.put("PARAM.contact", firstInputField.getText().trim());
        if (isFieldEnabled(secondInputField))
            currentObject.put("PARAM.emailaddress", secondInputField.getText().trim());
        return true;
    }

    @Override
    protected boolean save() {
        // validate always returns true for this form's own fields, so this check fails only in a
        // subclass whose validate can fail.
        if (!validate(entry))
            return false;
        try {
            // the new password goes by position, after the name
            String password = isFieldEnabled(passwordField) ? passwordField.getText() : "";
            String command = QueryDialog.command("update " + NewItemDialog.kind(session),
                    password.isEmpty() ? name : name + " " + QueryDialog.quote(password), currentObject);
            // without a password or a parameter there is nothing to change
            if (!password.isEmpty() || command.contains("="))
                apply(command);
            return true;
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return false;
        }
    }

    void apply(String command) {
        // Null or blank commands leave both the server and the result untouched.
        if (command == null || command.isBlank())
            return;
        // Replies pile up across every apply call of this editor, and the whole set becomes the
        // result each time.
        messages.addAllMessages(session.ask(command));
        session.refresh(session.getMode());
        setResult(messages);
    }

    String resolveHost(TObject row) {
        String host = RetentionSetEditDialog.value(row, "HIGH_LEVEL_ADDRESS");
        // TCP_IP_ADDRESS is used only when HIGH_LEVEL_ADDRESS is empty.
        return host.isEmpty() ? RetentionSetEditDialog.value(row, "TCP_IP_ADDRESS") : host;
    }

    void createHorizontalSeparator(Composite parent) {
        addSeparator(parent);
    }

    boolean isFieldEnabled(FieldBase field) {
        // A field never built (null) or already disposed counts as disabled.
        return field != null && !field.getControl().isDisposed() && field.isEnabled();
    }

    boolean isSpinnerEnabled(SpinnerField field) {
        return isFieldEnabled(field);
    }

    void showMessage(String text) {
        Widgets.showInfo(text);
    }
}
