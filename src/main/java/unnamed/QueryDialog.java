/*
 * Base of the dialogs that define or update a server definition. A subclass builds the fields in
 * buildControls and saves in validate, and the form made in the constructor calls both back.
 * checkSettings turns the fields into SERVER_NAME and PARAM. entries of the settings, command
 * turns those entries into the server command, and Commands sends it and refreshes the server
 * list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import shop.CheckField;
import shop.ComboField;
import shop.FieldBase;
import shop.ItemEditor;
import shop.MultiLineField;
import shop.TextField2;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;

/** Defines or updates a server definition (DEFINE / UPDATE SERVER) on the server of a session. */
public abstract class QueryDialog {
    /**
     * Sends the built commands; each method refreshes the server list only after the command
     * succeeds, because a failing ask throws first.
     */
    static final class Commands {
        private final Context context;

        Commands(Context context) {
            this.context = context;
        }

        boolean isEnabled(String option) {
            return context.isEnabled(option);
        }

        /**
         * Defines the server on this dialog's own context.
         */
        TResult queryInfo(TObject settings) throws ServiceException {
            TResult result = context.ask(command("define server", settings.get("SERVER_NAME"), settings));
            context.refresh(Mode.SERVERS);
            return result;
        }

        /**
         * Updates the definition on the given target context, which may be a different session
         * from the one the dialog was built with.
         */
        TResult queryStatus(TObject settings, Context target) throws ServiceException {
            TResult result = target.ask(command("update server", settings.get("SERVER_NAME"), settings));
            target.refresh(Mode.SERVERS);
            return result;
        }
    }

    /**
     * Adds each PARAM. entry whose trimmed value is not empty as name=value, with the
     * six-character prefix cut off; e.g. PARAM.lladdress=1500 becomes " lladdress=1500". Entries
     * without the prefix are left out.
     */
    static String command(String verb, String name, TObject definition) {
        StringBuilder command = new StringBuilder(verb).append(' ').append(name.trim());
        for (Map.Entry<String, Value> e : definition) {
            String value = e.getValue().stringValue.trim();
            if (e.getKey().startsWith("PARAM.") && !value.isEmpty())
                command.append(' ').append(e.getKey().substring(6)).append('=').append(quote(value));
        }
        return command.toString();
    }

    /**
     * Values with no whitespace, quotes or commas stay bare; others are double quoted, with inner
     * double quotes turned into single ones. E.g. my server becomes "my server", and an empty
     * value becomes "".
     */
    static String quote(String value) {
        return !value.isEmpty() && value.matches("[^\\s\"',]*") ? value : "\"" + value.replace("\"", "'") + "\"";
    }

    protected final Context context;
    final Commands options;
    private final BasePage2.Form form;
    TObject settings = new TObject();

    // the kinds of definition the first form offers
    final List<String> modeValue = new ArrayList<>(List.of("Server-to-server communication", "Enterprise configuration",
            "Virtual volumes", "Library sharing"));
    final List<String> modeChoices = new ArrayList<>(List.of("TCPIP", "FASP"));
    final List<String> extraChoices = new ArrayList<>(List.of("TRANSITIONAL", "STRICT"));
    ComboField modeSwitch;
    TextField2 hostField;
    TextField2 portField;
    TextField2 timeoutField;
    TextField2 userField;
    TextField2 passwordField;
    TextField2 pathField;
    TextField2 limitField;
    MultiLineField descriptionField;
    ComboField modeCombo;
    ComboField extraCombo;
    CheckField secureBox;
    CheckField enabledBox;
    CheckField readOnlyBox;
    CheckField flagBox;
    CheckField verboseBox;

    protected QueryDialog(Context context) {
        this.context = context;
        this.options = new Commands(context);
        // The form gets the two abstract methods as callbacks, so it calls the subclass's
        // versions.
        this.form = new BasePage2.Form(context, this::buildControls, this::validate);
    }

    public abstract void buildControls(Composite parent);

    // saves the form; false keeps the dialog open
    protected abstract boolean validate();

    public void setHeading(String text) {
        form.setTitle(text);
    }

    public void setDescription(String text) {
        form.setMessage(text);
    }

    public void initializeBounds() {
        form.initializeBounds();
    }

    public boolean open() {
        return form.openDialog();
    }

    // the definition the user saved: SERVER_NAME is the defined server's name
    public TObject getResult() {
        return settings;
    }

    protected void showResult(TResult result) {
        form.result(result);
        ItemEditor.showResult(result);
    }

    /**
     * Fields that were never built, are already disposed or are disabled are skipped by the checks
     * and by put.
     */
    private static boolean usable(FieldBase field) {
        return field != null && !field.getControl().isDisposed() && field.isEnabled();
    }

    /**
     * Blank means empty or only whitespace; the message names the field.
     */
    private static boolean filled(FieldBase field, String what) {
        if (field.getText().isBlank()) {
            Widgets.showError(what + " is required.");
            return false;
        }
        return true;
    }

    private static boolean number(FieldBase field, String what) {
        // A blank value passes; otherwise only digits are allowed after trimming, so "1 500" or
        // "-5" fails.
        if (usable(field) && !field.getText().isBlank() && !field.getText().trim().matches("\\d+")) {
            Widgets.showError(what + " must be a whole number.");
            return false;
        }
        return true;
    }

    private static void put(TObject target, String parameter, FieldBase field) {
        if (usable(field))
            target.put("PARAM." + parameter, field instanceof CheckField check ? check.getValue(app.Answer.YES_NO)
                    : field.getText().trim());
    }

    /** Copies a new definition's form into the settings; false when a required value is missing. */
    protected boolean checkSettings(TObject target) {
        // Stops at the first failed check, so only one error shows at a time.
        if (!filled(hostField, "The server name") || !filled(portField, "The address") || !filled(timeoutField, "The port")
                || !number(timeoutField, "The port") || !number(limitField, "The grace period"))
            return false;
        // Old PARAM. keys are gathered first and removed after the loop, so a field now empty or
        // disabled leaves no stale parameter behind.
        List<String> old = new ArrayList<>();
        for (Map.Entry<String, Value> e : target)
            if (e.getKey().startsWith("PARAM."))
                old.add(e.getKey());
        old.forEach(target::remove);
        // The name is stored in upper case, e.g. srv1 becomes SRV1.
        target.put("SERVER_NAME", hostField.getText().trim().toUpperCase());
        put(target, "hladdress", portField);
        put(target, "lladdress", timeoutField);
        put(target, "nodename", userField);
        put(target, "serverpassword", passwordField);
        put(target, "description", descriptionField);
        put(target, "url", pathField);
        put(target, "delgraceperiod", limitField);
        put(target, "transfermethod", modeCombo);
        put(target, "sessionsecurity", extraCombo);
        put(target, "ssl", secureBox);
        put(target, "crossdefine", enabledBox);
        put(target, "allowreplace", readOnlyBox);
        if (usable(flagBox))
            target.put("PARAM.validateprotocol", flagBox.isChecked() ? "ALL" : "NO");
        put(target, "forcesync", verboseBox);
        return true;
    }

    /** Copies the form of an existing definition into its settings; the server keeps what is left empty. */
    protected boolean checkStatusSettings(TObject target) {
        // Uses the same checks and copying as a new definition.
        return checkSettings(target);
    }
}
