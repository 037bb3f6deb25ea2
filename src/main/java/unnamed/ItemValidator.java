/*
 * Asks for recipients, prefilled with the report's recipient, reads the report again, and sends it
 * through the store with its original type, sender, name and compression. It then keeps the first
 * of the store's entries as values.
 */
package unnamed;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

import app.Startup;

import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/** Sends a kept report again, to the addresses the user enters; the store keeps the new mail too. */
class ItemValidator {
    /**
     * Matches one or more addresses, each a text with one @ and no blanks, commas or semicolons on
     * either side. They are separated by a comma or semicolon with optional blanks, so two
     * addresses separated only by a blank are rejected.
     */
    private static final Pattern ADDRESSES = Pattern.compile("\\s*[^@\\s,;]+@[^@\\s,;]+(\\s*[,;]\\s*[^@\\s,;]+@[^@\\s,;]+)*\\s*");
    private final TObject report;
    private TObject values = new TObject();

    ItemValidator(TObject report) {
        this.report = report;
    }

    /** True when the mail went out; getValues() then holds the kept copy. */
    boolean validate() {
        InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(), "Send again",
                "Send \"" + report.get("name") + "\" to (addresses apart by commas):", report.get("recipient"),
                text -> ADDRESSES.matcher(text).matches() ? null : "Enter one or more mail addresses");
        if (dialog.open() != Window.OK)
            return false;
        ItemReader reader = new ItemReader(report.get("id"));
        // The report is read again by id. If it is no longer kept, the reader shows the error and
        // nothing is sent.
        if (!reader.read())
            return false;
        boolean sent = Startup.sessionStore.sendMail(reader.report.getInt("type"), dialog.getValue().trim(),
                new StringBuilder(reader.content), reader.report.get("sender"), reader.report.get("name"),
                reader.report.getInt("compressed") > 0);
        // values is taken from the store's first entry even when sending failed, and stays
        // unchanged when the store has no entries.
        TResult kept = Startup.sessionStore.loadEntries();
        if (!kept.isEmpty())
            values = kept.first();
        if (!sent)
            return Widgets.showError("The mail could not be sent; see the mail settings and the log.");
        return true;
    }

    TObject getValues() {
        return values;
    }
}
