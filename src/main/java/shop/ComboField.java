/*
 * Wraps a read-only SWT Combo that shows labels while keeping a parallel list of keys, so the
 * value handed back can differ from the text shown. Plain item lists make key and label the same
 * string. TResult rows take the key from a row's first column and the label from its last. Every
 * constructor creates the optional caption and the combo, fills both lists, then selects the given
 * value, falling back to the first entry. refreshItems rebuilds only list-based contents and then
 * fires a Selection event.
 */
package shop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

import tobject.TObject;
import tobject.TResult;

// A read-only drop-down of strings, or of rows: the first column is the key, the last the shown label.
public class ComboField extends FieldBase {
    /**
     * When positive, every combo created afterwards gets this width; the value is shared by all
     * instances.
     */
    public static int comboWidth = 0;

    private Combo combo;
    /**
     * keys and labels always have the same length and order as the combo's items, so an index into
     * one is an index into the others.
     */
    private final List<String> keys = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    /**
     * The list given to setup, kept so refreshItems can rebuild from it; it stays null for
     * row-based combos, which therefore are never rebuilt.
     */
    private List<?> source;

    public ComboField() {
    }

    public ComboField(Composite parent, String caption, List<?> items, String value) {
        setup(parent, caption, items, value);
    }

    public ComboField(Composite parent, String caption, List<?> items) {
        this(parent, caption, items, "");
    }

    public ComboField(Composite parent, List<?> items, String value) {
        setup(parent, null, items, value);
    }

    public ComboField(Composite parent, String caption, TResult rows, String value) {
        create(parent, caption);
        setRows(rows);
        selectValue(value);
    }

    public ComboField(Composite parent, String caption, TResult rows) {
        this(parent, caption, rows, "");
    }

    public ComboField(Composite parent, TResult rows, String value) {
        this(parent, null, rows, value);
    }

    public ComboField(Composite parent, TResult rows) {
        this(parent, null, rows, "");
    }

    /**
     * Trims names and drops nulls, blanks and duplicates after trimming, keeping first-seen order:
     * [" A", "A", "", "B"] gives [A, B].
     */
    public static List<String> optionsOf(List<String> names) {
        List<String> options = new ArrayList<>();
        for (String name : names)
            if (name != null && !name.trim().isEmpty() && !options.contains(name.trim()))
                options.add(name.trim());
        return options;
    }

    public void setup(Composite parent, List<?> items, String value) {
        setup(parent, null, items, value);
    }

    private void setup(Composite parent, String caption, List<?> items, String value) {
        create(parent, caption);
        source = items;
        setItems(items);
        selectValue(value);
    }

    private void create(Composite parent, String caption) {
        if (caption != null)
            createLabel(parent, caption);
        combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        combo.setVisibleItemCount(15);
        if (comboWidth > 0)
            setWidth(comboWidth);
    }

    public void setItems(List<?> items) {
        keys.clear();
        labels.clear();
        if (items != null)
            for (Object item : items) {
                keys.add(String.valueOf(item));
                labels.add(String.valueOf(item));
            }
        combo.setItems(labels.toArray(new String[0]));
    }

    private void setRows(TResult rows) {
        keys.clear();
        labels.clear();
        for (TObject row : rows) {
            String key = "";
            String label = "";
            boolean first = true;
            // The key is taken once, from the first column, while the label is overwritten for
            // every column and so ends as the last. A one-column row uses that column for both; an
            // empty row gives "" for both.
            for (Map.Entry<String, ?> entry : row) {
                if (first)
                    key = row.get(entry.getKey());
                first = false;
                label = row.get(entry.getKey());
            }
            keys.add(key);
            labels.add(label);
        }
        combo.setItems(labels.toArray(new String[0]));
    }

    private void selectValue(String value) {
        // Keys are tried before labels, so a value that is the key of one entry and the label of
        // another selects the entry with that key. No match, or a null value, selects the first
        // entry. An empty combo stays unselected.
        int index = value == null ? -1 : keys.indexOf(value);
        if (index < 0 && value != null)
            index = labels.indexOf(value);
        if (index < 0 && !labels.isEmpty())
            index = 0;
        if (index >= 0)
            combo.select(index);
    }

    public void refreshItems() {
        // The current key is read before the items are replaced, so the same entry is selected
        // again if it still exists, otherwise the first one.
        String value = getValue();
        if (source != null) {
            setItems(source);
            selectValue(value);
        }
        // The listeners run even when there is no source to rebuild from, so this also serves just
        // to re-fire the current selection.
        notifySelection();
    }

    public void notifySelection() {
        // The Event carries no data, so listeners can see only the combo's current state.
        combo.notifyListeners(SWT.Selection, new Event());
    }

    public void notifyChanged() {
        notifySelection();
    }

    public void fireSelection() {
        notifySelection();
    }

    public void populate() {
        notifySelection();
    }

    public void refresh() {
        notifySelection();
    }

    @Override
    public Combo getControl() {
        return combo;
    }

    public Combo getCombo() {
        return combo;
    }

    public void select(int index) {
        combo.select(index);
    }

    public int getSelectionIndex() {
        return combo.getSelectionIndex();
    }

    public int getSelectedIndex() {
        return getSelectionIndex();
    }

    @Override
    public String getText() {
        return combo.getText();
    }

    public String getSelection() {
        return getText();
    }

    public String getSelected() {
        return getText();
    }

    public String getSelectedItem() {
        return getText();
    }

    public String getSelectedText() {
        return getText();
    }

    @Override
    public String getValue() {
        int index = combo.getSelectionIndex();
        // With no selection, or an index past the key list, the combo's own text is returned
        // instead of a key.
        return index < 0 || index >= keys.size() ? combo.getText() : keys.get(index);
    }

    public String getSelectedValue() {
        return getValue();
    }

    public Integer getIntValue() {
        try {
            // A numeric key gives the number itself; otherwise the selection index is returned. So
            // key "12" gives 12, key "abc" at index 2 gives 2, and no selection (text "") gives
            // -1.
            return Integer.valueOf(getValue().trim());
        } catch (NumberFormatException e) {
            return Integer.valueOf(combo.getSelectionIndex());
        }
    }

    public int intValue() {
        // Unlike getIntValue, this always gives the index and never the key.
        return combo.getSelectionIndex();
    }

    // 1 when a real option is chosen, 0 when the first entry (everything) is.
    public int selectedCount() {
        return combo.getSelectionIndex() > 0 ? 1 : 0;
    }

    public String selectedValue() {
        return getValue();
    }

    public Integer getSelectedId() {
        return getIntValue();
    }

    public void setSize(int visibleItems) {
        combo.setVisibleItemCount(visibleItems);
    }

    public ComboField setVisibleCount(int visibleItems) {
        setSize(visibleItems);
        return this;
    }

    @Override
    public ComboField setWidth(int width) {
        super.setWidth(width);
        return this;
    }

    public ComboField withWidth(int width) {
        return setWidth(width);
    }

    public ComboField width(int width) {
        return setWidth(width);
    }

    @Override
    public void setText(Object value) {
        // Goes through selectValue, so the object's string form is matched against keys and then
        // labels. An unknown value selects the first entry rather than showing new text, and null
        // arrives as the string "null".
        selectValue(String.valueOf(value));
    }
}
