/*
 * An abstract editor whose subclass builds some of the protected fields; fields it does not build
 * stay null and are skipped. checkObject walks the fields and derives each key from the field's
 * caption. It writes every value into the entry, but records in sources only values that differ
 * from the entry's old value, plus KIND and NAME. validate runs checkObject on defaultObject, then
 * sets what Checks2.save returns for sources as the dialog result. The constructor loads the
 * storage pool names into choices.
 */
package unnamed;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import shop.CheckField;
import shop.ComboField;
import shop.DatePicker;
import shop.FieldBase;
import shop.ItemEditor;
import shop.SpinnerField;
import shop.TextField2;
import shop.ToggleSpinner;

import tobject.TObject;
import tobject.TResult;

/**
 * Editor of an entry of the backup server whose fields depend on its type (a subclass builds them in
 * createControls). Each field is captioned with its key, so checkObject writes a field back under the key of its
 * caption; what changed becomes sources, the parameters of the command that updates the entry.
 */
abstract class ShopPanelBase extends ItemEditor {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    // the kind of entry, its name and the values the user changed
    protected final TObject sources = new TObject();
    // the storage pools an entry can point to
    protected final ArrayList<String> choices = new ArrayList<>();
    protected TextField2 titleField, textField;
    protected DatePicker dateField;
    protected CheckField checkField;
    protected SpinnerField pageCountField, pageSizeField, retryField, thresholdField, loadedField;
    protected ToggleSpinner intervalField;
    protected ComboField comboField;
    private String kind = "";

    ShopPanelBase(Context context) {
        super(context);
        context.fetchSecondRows(true).forEach(pool -> choices.add(pool.get("STORAGE_POOL_NAME")));
    }

    /** The kind of entry the editor updates (its command's object). */
    protected void setKey(String kind) {
        this.kind = kind;
    }

    public abstract void createControls(Composite parent);

    @Override
    protected void createContents(Composite parent) {
        createControls(parent);
    }

    @Override
    protected boolean checkInput() {
        return validate();
    }

    protected boolean validate() {
        if (!checkObject(defaultObject))
            return false;
        applyCheck(Checks2.save(sources, sources));
        return true;
    }

    @Override
    protected boolean matches(TObject object) {
        return checkObject(object);
    }

    protected boolean checkObject(TObject entry) {
        if (titleField != null && !checkRequired(titleField))
            return false;
        // KIND and NAME are put on every call, so sources always carries them even when nothing
        // changed. NAME is empty when there is no title field.
        sources.put("KIND", kind).put(Session2.NAME, titleField == null ? "" : titleField.getText().trim());
        for (FieldBase field : new FieldBase[] {textField, dateField, checkField, pageCountField, pageSizeField,
                retryField, thresholdField, loadedField, comboField}) {
            if (field != null && !field.getControl().isDisposed())
                take(entry, field.getLabel(), field instanceof DatePicker date ? date.getLocalDate().format(DATE)
                        : field instanceof ComboField combo ? combo.getValue() : field.getText().trim());
        }
        if (intervalField != null && !intervalField.getSpinner().isDisposed())
            take(entry, intervalField.getLabel(), intervalField.getValue());
        return true;
    }

    private void take(TObject entry, Label caption, String value) {
        // A field without a caption, or with a blank one, is skipped because its key comes from
        // the caption.
        if (caption == null || caption.getText().isBlank())
            return;
        String key = Session2.columnName(caption.getText());
        // The comparison ignores case. For example, an old value "YES" and input "yes" is not
        // recorded as a change, though the entry still takes "yes".
        if (!value.equalsIgnoreCase(entry.get(key)))
            sources.put(key, value);
        // The entry always takes the new value, so the next call compares against it. sources is
        // never cleared, so a key once recorded stays.
        entry.put(key, value);
    }

    protected void applyCheck(TResult result) {
        setResult(result);
    }
}
