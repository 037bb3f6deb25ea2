/*
 * Wraps an SWT Combo as a form field whose text can be typed or picked from its items. While it is
 * not editable, a verify listener lets through only edits that produce one of the items. With a
 * QueryBuilder, the items are refreshed each time the field gets focus. The readers return the
 * text as typed, trimmed, parsed, or as an index into the items.
 */
package shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import tobject.TObject;
import tobject.TResult;

// A labelled text input with a drop-down of suggestions.
public class TextField extends FieldBase {
    private final Combo combo;
    private boolean editable = true;
    /**
     * Set only inside setText, so text set by code skips the check that typed text must pass.
     */
    private boolean updating;

    public TextField(Composite parent, String caption, List<String> items, String value) {
        if (caption != null)
            createLabel(parent, caption);
        combo = new Combo(parent, SWT.DROP_DOWN | SWT.BORDER);
        combo.setVisibleItemCount(15);
        // While not editable only the offered items may become the text.
        combo.addVerifyListener((VerifyListener & Serializable) event -> {
            if (!editable && !updating) {
                String current = combo.getText();
                // Builds the text the edit would leave: current "Bo" with start 2, end 2 and text
                // "x" gives "Box", which is allowed only if "Box" is an item.
                String next = current.substring(0, event.start) + event.text + current.substring(event.end);
                event.doit = combo.indexOf(next) >= 0;
            }
        });
        setItems(items);
        setText(value);
    }

    public TextField(Composite parent, QueryBuilder query) {
        this(parent, query.getLabel(), query.getItems(), query.getValue());
        if (query.getWidth() > 0)
            setWidth(query.getWidth());
        // A size of 0 or less leaves the combo's own text limit.
        if (query.getSize() > 0)
            combo.setTextLimit(query.getSize());
        // offers what the page's list holds when the field is entered
        combo.addListener(SWT.FocusIn, (Listener & Serializable) event -> {
            List<String> items = query.getItems();
            // Lists are compared in order; only a changed list is set, and that also puts the
            // current text back.
            if (!items.equals(Arrays.asList(combo.getItems())))
                setItems(items);
        });
    }

    @Override
    public Combo getControl() {
        return combo;
    }

    public Combo getCombo() {
        return combo;
    }

    public void setItems(List<String> items) {
        String text = combo.getText();
        combo.setItems(items == null ? new String[0] : items.toArray(new String[0]));
        // The text read earlier is set again after the items are replaced, through setText so the
        // verify check does not block it.
        setText(text);
    }

    public void setItems(TResult rows) {
        List<String> items = new ArrayList<>();
        // Each row gives the value of its last entry in the row's iteration order; an empty row
        // gives an empty item.
        for (TObject row : rows) {
            String last = "";
            for (var entry : row)
                last = row.get(entry.getKey());
            items.add(last);
        }
        setItems(items);
    }

    public void select(int index) {
        combo.select(index);
    }

    public void update(int index) {
        // Unlike select, an index outside 0 to itemCount-1 is ignored.
        if (index >= 0 && index < combo.getItemCount())
            combo.select(index);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public String getText() {
        return combo.getText();
    }

    @Override
    public void setText(Object value) {
        // The flag is cleared in finally, so a failing setText never leaves the check switched
        // off.
        updating = true;
        try {
            combo.setText(value == null ? "" : String.valueOf(value));
        } finally {
            updating = false;
        }
    }

    @Override
    public String getValue() {
        return combo.getText().trim();
    }

    public String getValueOr(String fallback) {
        return isBlank() ? fallback : getValue();
    }

    public String getSelection() {
        int index = combo.getSelectionIndex();
        // With no item selected, the trimmed text is returned instead.
        return index < 0 ? getValue() : combo.getItem(index);
    }

    public String text() {
        return getValue();
    }

    public int getTextLength() {
        return getValue().length();
    }

    public int getLength() {
        return getTextLength();
    }

    /**
     * intValue, like getLength, returns the trimmed text's length, not a parsed number.
     */
    public int intValue() {
        return getTextLength();
    }

    public Integer getNumber() {
        try {
            return Integer.valueOf(getValue());
        } catch (NumberFormatException e) {
            // " 42 " gives 42; empty or non-numeric text gives -1.
            return Integer.valueOf(-1);
        }
    }

    public boolean isAny() {
        // Blank text and a lone "*" both mean any value.
        return isBlank() || getValue().equals("*");
    }

    public boolean isBlank() {
        return getValue().isEmpty();
    }

    public boolean isFilled() {
        return !isBlank();
    }

    // the first item stands for everything
    public int getIntValue() {
        // The untrimmed text is looked up exactly. With items "All" and "Open", text "Open" gives
        // 1, while "All" and any text not in the list both give 0.
        return Math.max(combo.indexOf(combo.getText()), 0);
    }

    public int getSelectionIndex() {
        return getIntValue();
    }

    // Keeps the field at most this many pixels wide (pages narrow their fields on small screens).
    public void setMaxLength(int width) {
        setWidth(width);
    }

    public boolean isUnset() {
        // Text that is not an item also counts as unset; isSelectionValid tells the two cases
        // apart.
        return getIntValue() == 0;
    }

    public boolean isSelectionValid() {
        return combo.indexOf(combo.getText()) >= 0;
    }

    public void fireChange() {
        // Sends a Selection event built from an empty Event, so Selection listeners run as if an
        // item had been picked.
        combo.notifyListeners(SWT.Selection, new Event());
    }

    @Override
    public TextField setWidth(int width) {
        super.setWidth(width);
        return this;
    }
}
