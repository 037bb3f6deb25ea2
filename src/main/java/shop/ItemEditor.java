/*
 * Wraps a ResultDialog around an editable object. The inner Window forwards the dialog's content
 * creation and input check back to this editor, and subclasses fill them through fillContent and
 * matches. On OK the chain okPressed, checkInput, save, commit runs matches on defaultObject, and
 * its result is what the dialog's checkInput returns. Title and message can be set before the
 * dialog's shell exists; they are stored and applied when it is created. Many setters and checks
 * are alternative names that forward to one shared implementation.
 */
package shop;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import tobject.TObject;
import tobject.TResult;
import unnamed.ServiceException;
import unnamed.Session2;

/** An editor of one object in a dialog (a ResultDialog) that it holds. */
public abstract class ItemEditor {
    /**
     * defaultObject is one object shared by currentObject, editedObject, item, target and record
     * until a subclass reassigns them, so a write through any of these names lands in the same
     * object.
     */
    public TObject defaultObject = new TObject();
    protected TObject currentObject = defaultObject;
    protected TObject editedObject = defaultObject;
    protected TObject item = defaultObject;
    protected TObject target = defaultObject;
    protected TObject config = new TObject();
    protected final Session2 session;
    // the object the fields describe, and the one fillModel() filled last (the one to save)
    protected TObject model = new TObject();
    protected TObject record = defaultObject;
    /**
     * Created in the constructor and kept for the editor's lifetime; every dialog call goes
     * through it.
     */
    private final Window dialog;
    private String title = "";
    private String message = "";

    private final class Window extends ResultDialog {
        Window(String windowTitle) {
            super(windowTitle);
        }

        @Override
        protected void fillContent(Composite container) {
            ItemEditor.this.createContents(container);
        }

        @Override
        protected boolean checkInput() {
            return ItemEditor.this.okPressed();
        }

        @Override
        protected Control createContents(Composite parent) {
            Control contents = super.createContents(parent);
            // A message set before the shell existed is applied here, once the dialog's controls
            // exist.
            if (!message.isEmpty()) {
                setMessage(message);
            }
            return contents;
        }

        void title(String text) {
            // The area title is always stored; the window title is set only when the shell exists.
            setAreaTitle(text);
            if (getShell() != null) {
                setTitle(text);
            }
        }

        void style(int style, boolean on) {
            // Adds the bits when on and clears them when off, leaving the other style bits as they
            // were; for example RESIZE|MAX with false removes both.
            setShellStyle(on ? getShellStyle() | style : getShellStyle() & ~style);
        }

        void resize() {
            // Recomputes the bounds only while the dialog is open; before that the call does
            // nothing.
            if (getShell() != null) {
                initializeBounds();
            }
        }
    }

    protected ItemEditor(Session2 session) {
        this.session = session;
        // An editor built from a session has an empty window title until setTitle is called.
        this.dialog = new Window("");
    }

    protected ItemEditor(String windowTitle) {
        // This form has no session, so code that reads session must handle null.
        this.session = null;
        this.dialog = new Window(windowTitle);
    }

    protected void createContents(Composite parent) {
        fillContent(parent);
    }

    protected void fillContent(Composite parent) {
        // an editor without fields
    }

    protected boolean okPressed() {
        return checkInput();
    }

    protected boolean checkInput() {
        return save();
    }

    protected boolean save() {
        return commit();
    }

    // The object the form saved (validate() leaves the fields in defaultObject).
    public TObject getSelection() {
        return defaultObject;
    }

    protected boolean commit() {
        // Fills the shared defaultObject, which getSelection and create then return.
        return matches(defaultObject);
    }

    // Copies the fields into the object; false when a field is not valid.
    protected abstract boolean matches(TObject object);

    protected boolean fillModel(TObject object) {
        if (!matches(object)) {
            return false;
        }
        // record is replaced only when matches succeeds; a failed fill leaves the previous record
        // in place.
        record = object;
        return true;
    }

    public int open() {
        return dialog.open();
    }

    // True when the user confirmed and the editor saved.
    public boolean openDialog() {
        return dialog.openDialog();
    }

    public TObject create() {
        // A cancelled or failed dialog gives a fresh empty object rather than null.
        return openDialog() ? defaultObject : new TObject();
    }

    public void setTitle(String text) {
        title = text == null ? "" : text;
        dialog.title(title);
    }

    public void setCaption(String text) {
        setTitle(text);
    }

    public void setHeading(String text) {
        setTitle(text);
    }

    public void setPrimaryText(String text) {
        setTitle(text);
    }

    public void setMessage(String text) {
        message = text == null ? "" : text;
        // The text is always stored, but it is pushed to the dialog only while the shell exists;
        // otherwise createContents applies it later.
        if (dialog.getShell() != null) {
            dialog.setMessage(message);
        }
    }

    public void setDescription(String text) {
        setMessage(text);
    }

    public void setInfo(String text) {
        setMessage(text);
    }

    public void setHint(String text) {
        setMessage(text);
    }

    public void setHelpText(String text) {
        setMessage(text);
    }

    public void setSubtitle(String text) {
        setMessage(text);
    }

    public void setSecondaryText(String text) {
        setMessage(text);
    }

    public void showInfo(String text) {
        // With the shell open the text shows as an information message; before that it is only
        // stored as the plain message.
        if (dialog.getShell() != null) {
            dialog.setMessage(text, IMessageProvider.INFORMATION);
        } else {
            setMessage(text);
        }
    }

    public void showStatus(String text) {
        showInfo(text);
    }

    public void showInvalid(Control control, String text) {
        dialog.showValidationError(control, text);
    }

    public void setWidth(int width) {
        dialog.setWidth(width);
    }

    public void setResizable(boolean resizable) {
        dialog.style(SWT.RESIZE | SWT.MAX, resizable);
    }

    public void setStyleFlags(int style) {
        dialog.style(style, true);
    }

    public void addStyle(int style) {
        setStyleFlags(style);
    }

    protected void addSeparator(Composite parent) {
        Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // Spans two columns, matching a caption-and-value grid.
        data.horizontalSpan = 2;
        line.setLayoutData(data);
    }

    // Takes a command's messages into the result the dialog reports; a refused command stops the save.
    protected void checkResult(TResult result) {
        // A failed result throws ServiceException carrying the joined messages as both message
        // arguments, and nothing is merged. Otherwise the result's messages join the dialog's
        // result.
        if (result.isFailed()) {
            throw new ServiceException("", result.joinMessages(), result.joinMessages());
        }
        dialog.mergeResult(result);
    }

    public void initializeBounds() {
        dialog.resize();
    }

    public void setSaveOnOk(boolean value) {
        dialog.setSaveOnOk(value);
    }

    public void setEnabled(boolean enabled) {
        dialog.setOkEnabled(enabled);
    }

    public void setActive(boolean enabled) {
        setEnabled(enabled);
    }

    public void setEditable(boolean enabled) {
        setEnabled(enabled);
    }

    public void setEditMode(boolean enabled) {
        setEnabled(enabled);
    }

    public void setEditing(boolean enabled) {
        setEnabled(enabled);
    }

    public void applyTitle(String text) {
        setTitle(text);
    }

    public void applyDescription(String text) {
        setMessage(text);
    }

    public void setEnabledByDefault(boolean enabled) {
        setEnabled(enabled);
    }

    public void setInitialized(boolean enabled) {
        setEnabled(enabled);
    }

    public void setRequired(boolean enabled) {
        setEnabled(enabled);
    }

    protected void setResult(TResult result) {
        dialog.setResult(result);
    }

    // the rows an editor's action brought back: shown when the dialog closes (setSaveOnOk)
    protected void applyResult(TResult result) {
        setResult(result);
    }

    protected boolean setResultMessage(String text) {
        return dialog.setResultMessage(text);
    }

    protected boolean setResultMessage(TObject reply) {
        return dialog.setResultMessage(reply.get("MESSAGES"));
    }

    public static boolean showResult(TResult result) {
        return ResultDialog.showResult(result);
    }

    protected boolean isUsable(FieldBase field) {
        // Usable means present, not disposed and enabled; a disabled field counts as unusable.
        return field != null && !field.getControl().isDisposed() && field.getControl().getEnabled();
    }

    protected boolean isUsable(TablePanel panel) {
        return panel != null && !panel.getTable().isDisposed() && panel.getTable().getEnabled();
    }

    protected boolean isActive(FieldBase field) {
        return isUsable(field);
    }

    protected boolean isShown(FieldBase field) {
        return isUsable(field);
    }

    protected boolean isFieldUsable(FieldBase field) {
        return isUsable(field);
    }

    protected boolean isFieldUsable(TablePanel panel) {
        return isUsable(panel);
    }

    protected boolean isPresent(FieldBase field) {
        return isUsable(field);
    }

    protected boolean isPresent(TablePanel panel) {
        return isUsable(panel);
    }

    protected boolean checkRequired(FieldBase field) {
        // A null or disposed field fails without a message, since there is no control to point at.
        if (field == null || field.getControl().isDisposed()) {
            return false;
        }
        // Text of only blanks counts as empty.
        if (field.getText().trim().isEmpty()) {
            dialog.showValidationError(field.getControl(), "A value is required.");
            return false;
        }
        return true;
    }

    protected boolean hasInput(FieldBase field) {
        return checkRequired(field);
    }

    protected boolean hasInput(ToggleSpinner spinner) {
        // Only checks that the spinner exists, is not disposed and is enabled; it shows no
        // message.
        return spinner != null && !spinner.getSpinner().isDisposed() && spinner.isEnabled();
    }

    protected boolean hasSelection(FieldBase field) {
        return checkRequired(field);
    }

    protected boolean hasText(FieldBase field) {
        return checkRequired(field);
    }

    protected boolean hasValue(FieldBase field) {
        return checkRequired(field);
    }

    protected boolean isFilled(FieldBase field) {
        return checkRequired(field);
    }

    protected boolean isSelected(FieldBase field) {
        return checkRequired(field);
    }

    protected boolean isValid(FieldBase field) {
        return checkRequired(field);
    }

    protected boolean validate(FieldBase field) {
        return checkRequired(field);
    }

    protected boolean validateField(FieldBase field) {
        return checkRequired(field);
    }

    protected boolean isValidNumber(FieldBase field) {
        // The required check runs first and shows its own message, so an empty field gets "A value
        // is required." instead of the number message.
        if (!checkRequired(field)) {
            return false;
        }
        try {
            // Surrounding blanks are ignored: " 42 " passes, while "4.2", "12a" or a value beyond
            // the long range fails.
            Long.parseLong(field.getText().trim());
            return true;
        } catch (NumberFormatException e) {
            dialog.showValidationError(field.getControl(), "A whole number is required.");
            return false;
        }
    }

    protected boolean hasValue(TablePanel panel) {
        if (panel == null) {
            return false;
        }
        // An empty selection fails, with the message shown on the panel's table.
        if (panel.getSelectedValues().isEmpty()) {
            dialog.showValidationError(panel.getTable(), "Select at least one entry.");
            return false;
        }
        return true;
    }

    protected boolean hasChecked(TablePanel panel) {
        return hasValue(panel);
    }

    protected boolean isFilled(TablePanel panel) {
        return hasValue(panel);
    }

    protected boolean validate(TObject entry) {
        // Works on a clone, so entry is never changed, and on failure defaultObject stays
        // untouched.
        TObject edited = entry.clone();
        if (!matches(edited)) {
            return false;
        }
        // Each value's stringValue is copied into defaultObject, overwriting keys already there
        // and keeping the others.
        edited.forEach((key, value) -> defaultObject.put(key, value.stringValue));
        return true;
    }

    protected boolean isValid(BasePage page) {
        if (page == null) {
            return false;
        }
        // A page with no data fails, with the message shown on the page's table.
        if (page.getData().isEmpty()) {
            dialog.showValidationError(page.getTable(), "Select at least one row.");
            return false;
        }
        return true;
    }
}
