/*
 * Holds one immutable TObject entry, which is either a keyed text value with an optional extra
 * marker or a wrapped object such as a nested TObject or TResult. The content field gives exports
 * one place to read either kind. copy() deep-copies nested TObject and TResult entries through
 * their clone and shares any other object.
 */
package tobject;

import java.util.Locale;

/** One entry of a {@link TObject}. */
public final class Value {
    public final String key;
    public final String stringValue;
    public final String extra;
    public final ValueType type;
    public final Object object;
    // what an export writes for this entry: the object for object entries, else the text
    public final Object content;

    public Value(String key, String stringValue, String extra, ValueType type) {
        this.key = key;
        this.stringValue = stringValue;
        // A null extra becomes empty, so isFlagged never meets null.
        this.extra = extra == null ? "" : extra;
        this.type = type;
        this.object = null;
        this.content = stringValue;
    }

    public Value(Object object, ValueType type) {
        this.key = "";
        this.stringValue = "";
        this.extra = "";
        this.type = type;
        this.object = object;
        this.content = object;
    }

    /** A value put with an extra marker (TObject.putValue) counts as a set flag. */
    public boolean isFlagged() {
        return !extra.isEmpty();
    }

    public static Value copy(Value v) {
        if (v == null) {
            return null;
        }
        if (v.type == ValueType.TOBJECT && v.object instanceof TObject) {
            return new Value(((TObject) v.object).clone(), v.type);
        }
        if (v.type == ValueType.TRESULT && v.object instanceof TResult) {
            return new Value(((TResult) v.object).clone(), v.type);
        }
        if (v.object != null) {
            // Any other object is shared, not copied, between the original and the copy.
            return new Value(v.object, v.type);
        }
        return new Value(v.key, v.stringValue, v.extra, v.type);
    }

    /** Caption of a column key: "NODE_NAME" gives "Node name". */
    public static String of(String key) {
        if (key == null || key.isBlank()) {
            return "";
        }
        // The whole key is lower-cased before the first letter is raised, unlike
        // MyShop.displayName, which keeps the case of the rest.
        String text = key.trim().replace('_', ' ').replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** Label shown beside the value of a key in forms. */
    public static String describe(String key) {
        return of(key);
    }
}
