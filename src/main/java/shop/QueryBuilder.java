/*
 * Collects the settings of an input field in a fluent chain: the offered values from a source, a
 * key, a caption, a start value, a width in pixels and a size in characters. Many methods are
 * alternative names that set the same value, and the last call wins. A Collection source is kept
 * and read again on every getItems, so values added to it after the builder was made still appear.
 */
package shop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tobject.TObject;
import tobject.TResult;

// Describes an input field to build: its caption, the values it offers, its start value and width.
public class QueryBuilder {
    private final List<String> items = new ArrayList<>();
    // a list given as the source: pages fill theirs when they load, after the field is built
    private Collection<?> live;
    private String label = "";
    private String key = "";
    private String value = "";
    private int width;
    private int size;

    public QueryBuilder(Object source) {
        fields(source);
    }

    public QueryBuilder fields(Object source) {
        // Each call starts over: earlier values and any kept collection are dropped.
        items.clear();
        live = null;
        if (source instanceof TResult rows) {
            for (TObject row : rows) {
                // Takes only the row's first entry; for example a row with CODE and NAME offers
                // its CODE value, and an empty row adds nothing.
                for (var entry : row) {
                    items.add(row.get(entry.getKey()));
                    break;
                }
            }
        } else if (source instanceof Collection<?> values) {
            live = values;
            // The values are also copied now, so withDefaults can read them before getItems is
            // called.
            values.forEach(v -> items.add(String.valueOf(v)));
        } else if (source instanceof Object[] values) {
            for (Object v : values) {
                // A null element becomes the text null, through String.valueOf.
                items.add(String.valueOf(v));
            }
        } else if (source != null) {
            // Any other object gives one value, its toString; a null source leaves the list empty.
            items.add(source.toString());
        }
        return this;
    }

    public QueryBuilder begin() {
        return this;
    }

    public QueryBuilder build() {
        return this;
    }

    public QueryBuilder build(String fieldKey) {
        key = fieldKey == null ? "" : fieldKey;
        return this;
    }

    public QueryBuilder get(String fieldKey) {
        return build(fieldKey);
    }

    public QueryBuilder add(String fieldKey) {
        return build(fieldKey);
    }

    public QueryBuilder field(String fieldKey) {
        return build(fieldKey);
    }

    public QueryBuilder column(String fieldKey) {
        return build(fieldKey);
    }

    public QueryBuilder withField(String fieldKey) {
        return build(fieldKey);
    }

    public QueryBuilder withKey(String fieldKey) {
        return build(fieldKey);
    }

    public QueryBuilder append(String fieldKey) {
        return build(fieldKey);
    }

    public QueryBuilder from(String fieldKey) {
        return build(fieldKey);
    }

    public QueryBuilder with(String fieldKey) {
        return build(fieldKey);
    }

    public QueryBuilder label(String text) {
        label = text == null ? "" : text;
        return this;
    }

    public QueryBuilder withLabel(String text) {
        return label(text);
    }

    public QueryBuilder setTitle(String text) {
        return label(text);
    }

    public QueryBuilder select(String start) {
        value = start == null ? "" : start;
        return this;
    }

    public QueryBuilder withValue(String start) {
        return select(start);
    }

    public QueryBuilder withDefault(String start) {
        return select(start);
    }

    public QueryBuilder setDefault(String start) {
        return select(start);
    }

    public QueryBuilder where(String start) {
        return select(start);
    }

    public QueryBuilder withDefaults() {
        // Uses the first value collected so far; a kept collection is reread only in getItems, not
        // here.
        return select(items.isEmpty() ? "" : items.get(0));
    }

    public QueryBuilder width(int pixels) {
        width = pixels;
        return this;
    }

    // a narrow field, for a row of several
    public QueryBuilder compact() {
        return width(120);
    }

    public QueryBuilder size(int characters) {
        size = characters;
        return this;
    }

    // Fields built from a QueryBuilder take typed text anyway.
    public QueryBuilder editable() {
        return this;
    }

    public QueryBuilder setEditable() {
        return editable();
    }

    public String getLabel() {
        // Without a caption the key is shown instead; with neither, the label is empty.
        return label.isEmpty() ? key : label;
    }

    public List<String> getItems() {
        if (live != null) {
            // Refills the same list in place, so a list returned earlier changes with it.
            items.clear();
            live.forEach(v -> items.add(String.valueOf(v)));
        }
        return items;
    }

    public String getValue() {
        return value;
    }

    public int getWidth() {
        // Stays 0 unless width or compact set it.
        return width;
    }

    public int getSize() {
        return size;
    }
}
