/*
 * Base dialog for creating a console user: the subclass builds the fields in createControl and
 * checks them in validateInput, and this class turns whichever fields exist into one row keyed by
 * store column names. On OK, checkInput reads the fields into values before calling validateInput,
 * so a subclass can pass values to checkValues. Fields left null or already disposed read as empty
 * text, and invalid falls back to an error box when the field to mark is gone.
 */
package unnamed;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.Startup;
import app.UserRole;
import app.UserType;

import shop.CheckField;
import shop.ComboField;
import shop.MultiLineField;
import shop.ResultDialog;
import shop.TextField2;
import shop.Widgets;
import shop.func.LdapDirectory;

import tobject.TObject;
import tobject.TResult;

/**
 * The dialog that defines a console user: the subclass builds the fields (createControl) and checks and stores the
 * values (validateInput); on OK the fields are read into values, with the store's column names as keys.
 */
public abstract class UserPageBase extends ResultDialog {
    protected ComboField roleCombo;
    protected ComboField typeCombo;
    protected TextField2 firstField;     // log-in name
    protected TextField2 secondField;    // display name
    protected TextField2 thirdField;     // mail address
    protected CheckField firstCheck;     // enabled
    protected CheckField secondCheck;    // privileged (server administrators)
    protected TextField2 localUserField;          // password of a local user
    protected MultiLineField localUserMultiField;  // the password again
    protected Button ldapUserButton;
    protected Button ldapGroupButton;
    protected Button tsmUserButton;
    protected TextField2 ldapUserField;
    protected TextField2 ldapGroupField;
    protected TextField2 tsmUserField;
    protected final LdapBrowser ldapBrowser = new LdapBrowser();
    /**
     * Replaced on every checkInput, so it holds the input of the latest OK press; until then it is
     * an empty row.
     */
    protected TObject values = new TObject();

    protected UserPageBase(String windowTitle) {
        super(windowTitle);
        setWidth(640);
    }

    protected void applyTitle(String title) {
        setAreaTitle(title);
    }

    protected static String titleFor(UserRole role) {
        // A switch expression over the enum without default, so a new UserRole constant fails to
        // compile until it gets a title here.
        return switch (role) {
            case SYSTEMADMIN -> "New system administrator: may do everything, also manage the console's users";
            case SPADMIN -> "New backup server administrator: manages the backup servers";
            case CLIENT -> "New client user: sees only the nodes chosen for him";
        };
    }

    public abstract void createControl(Composite parent);

    protected abstract boolean validateInput();

    @Override
    protected void fillContent(Composite container) {
        createControl(container);
    }

    @Override
    protected boolean checkInput() {
        // Reading must come first, or validateInput would see the values of the previous press.
        values = readValues();
        return validateInput();
    }

    private static boolean usable(TextField2 field) {
        return field != null && !field.getControl().isDisposed() && field.isEnabled();
    }

    private static String text(TextField2 field) {
        return field == null || field.getControl().isDisposed() ? "" : field.getText().trim();
    }

    private TObject readValues() {
        // Without a type combo the type is NONE, which checkValues rejects.
        UserType type = typeCombo == null ? UserType.NONE : UserType.fromId(typeCombo.getSelectedId());
        String name = text(firstField);
        // The name comes from firstField unless the type has its own non-empty source: with
        // LDAPUSER and an enabled ldapUserField holding x, name is x; with TSMUSER, tsmUserField
        // wins the same way.
        if (type == UserType.LDAPUSER && usable(ldapUserField) && !text(ldapUserField).isEmpty())
            name = text(ldapUserField);
        if (type == UserType.TSMUSER && tsmUserField != null && !text(tsmUserField).isEmpty())
            name = text(tsmUserField);
        // roleCombo is read without a null check, so every subclass must create it; a missing
        // enabled box counts as enabled, a missing or disposed privileged box as not privileged.
        TObject row = new TObject().put("name", name).put("display_name", text(secondField))
                .put("email", text(thirdField)).put("role", roleCombo.getSelectedId()).put("user_type", typeCombo == null ? 0 : typeCombo.getSelectedId())
                .put("enabled", firstCheck == null || firstCheck.isChecked())
                .put("privileged", secondCheck != null && !secondCheck.getControl().isDisposed() && secondCheck.isChecked());
        // password and ldap_group are only put for their own types, and checkValues only reads
        // them for those types.
        if (type == UserType.LOCALUSER)
            row.put("password", text(localUserField));
        if (type == UserType.LDAPGROUP)
            row.put("ldap_group", text(ldapGroupField));
        return row;
    }

    protected boolean checkValues(TObject row) {
        if (row.isEmptyValue("name"))
            return invalid(firstField, "Enter the user's log-in name.");
        // The mail address is optional; when given it needs exactly one @ with text and no blanks
        // on both sides, so a@b passes while a@b@c and a b@c fail.
        if (!row.get("email").isEmpty() && !row.get("email").matches("[^@\\s]+@[^@\\s]+"))
            return invalid(thirdField, "The mail address is not valid.");
        switch (UserType.fromId(row.getInt("user_type"))) {
            case LOCALUSER:
                // text trimmed the password, so the 8 characters are counted without leading and
                // trailing blanks; the repeat field is compared as getContent returns it.
                if (row.get("password").length() < 8)
                    return invalid(localUserField, "The password needs at least 8 characters.");
                if (!row.get("password").equals(localUserMultiField.getContent()))
                    return invalid(localUserMultiField, "The passwords differ.");
                break;
            case LDAPUSER:
                // Checks the field itself, since readValues keeps firstField's name when the LDAP
                // field is empty or disabled.
                if (text(ldapUserField).isEmpty())
                    return invalid(ldapUserField, "Choose the user in the directory.");
                break;
            case LDAPGROUP:
                if (row.isEmptyValue("ldap_group"))
                    return invalid(ldapGroupField, "Choose the group in the directory.");
                break;
            case TSMUSER:
                if (text(tsmUserField).isEmpty())
                    return invalid(tsmUserField, "Choose the backup server administrator.");
                break;
            // NONE and any other type land here, marking firstField.
            default:
                return invalid(firstField, "Choose how the user logs in.");
        }
        return true;
    }

    private boolean invalid(TextField2 field, String message) {
        if (field == null || field.getControl().isDisposed())
            return Widgets.showError(message);
        showValidationError(field.getControl(), message);
        return false;
    }

    /** Finds a user or a group in the directory (read with the settings ldap.reader and its secret). */
    protected static final class LdapBrowser {
        String selectedName = "";
        String selectedDetail = "";

        boolean browseUser() {
            return browse("LDAP user", true);
        }

        boolean browseGroup() {
            return browse("LDAP group", false);
        }

        private boolean browse(String what, boolean users) {
            InputDialog ask = new InputDialog(Display.getCurrent().getActiveShell(), "Find " + what,
                    "Name or its beginning followed by *:", "*", null);
            // Cancelling the prompt leaves selectedName and selectedDetail as they were.
            if (ask.open() != Window.OK)
                return false;
            LdapDirectory directory = new LdapDirectory(Startup.sessionStore.getSetting("ldap.reader", ""),
                    Startup.sessionStore.getSecret("ldap.reader"));
            if (!directory.isConnected())
                return Widgets.showError("The directory cannot be read: see the settings ldap.reader.");
            TResult found = users ? directory.searchAccounts(ask.getValue().trim()) : directory.searchGroups(ask.getValue().trim());
            UserPrefsPage page = new UserPrefsPage(what, found);
            if (!page.choose())
                return false;
            selectedName = page.chosen;
            // Both change only after a choice in the list, so a subclass reads them once
            // browseUser or browseGroup returns true.
            selectedDetail = page.chosenDetail;
            return true;
        }
    }
}
