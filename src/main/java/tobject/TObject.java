package tobject;

import app.AppLogger;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.regex.Pattern;

import shop.ResultDialog;

public final class TObject implements Cloneable, Iterable<Map.Entry<String, Value>> {

    private final LinkedHashMap<String, Value> values = new LinkedHashMap<>();

    //<editor-fold defaultstate="collapsed" desc="CONSTANTS">
    private String id = UUID.randomUUID().toString();

    public static final TObject EMPTY;

    private static final Pattern datePattern;
    private static final DecimalFormat decimalFormat;
    private static final DecimalFormatSymbols decimalSymbols;

    private boolean frozen = false;

    private static String[] sharedStrings;

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="ENCRYPTED INITIALIZATION">
    private static final String[] strings;
    static {
        final String[] a = new String[34];
        int i = 0;
        String text = "";
        int l = "".length();
        setSharedStrings(new String[5]);
        char k = '\u0002';
        int j = -1;
        // Two encoded blocks: each chunk is prefixed by its length and XOR-decoded with a block key
        outer:
        while (true) {
            int key = 93;
            j++;
            String chunk = text.substring(j, j + k);
            int block = -1;
            while (true) {
                char[] c = chunk.toCharArray();
                int n = 0;
                do {
                    c[n] ^= key ^ (n % 7 == 0 ? '"' : n % 7 == 1 ? 'r' : n % 7 == 2 ? '[' : n % 7 == 3 ? '{' : n % 7 == 4 ? 'b' : n % 7 == 5 ? 15 : '}');
                    n++;
                } while (n < c.length);
                String decoded = new String(c).intern();
                switch (block) {
                    case 0:
                        a[i++] = decoded;
                        if ((j += k) < l) {
                            k = text.charAt(j);
                            break;
                        }
                        strings = a;
                        EMPTY = new TObject().makeReadOnly();
                        datePattern = Pattern.compile(a[21]);
                        decimalFormat = new DecimalFormat(a[12]);
                        decimalSymbols = decimalFormat.getDecimalFormatSymbols();
                        break outer;
                    default:
                        a[i++] = decoded;
                        if ((j += k) < l) {
                            k = text.charAt(j);
                            continue outer;
                        }
                        text = "";
                        l = "".length();
                        k = '\u0012';
                        j = -1;
                        break;
                }
                key = 91;
                j++;
                chunk = text.substring(j, j + k);
                block = 0;
            }
        }
    }
    //</editor-fold>

    /**
     * Makes readonly map
     *
     * @return TObject
     */
    private TObject makeReadOnly() {
        this.frozen = true;
        return this;
    }

    //<editor-fold defaultstate="collapsed" desc="Static methods">
    public static void printEntry(TObject row, String key) {
        System.out.println(key + strings[19] + row.get(key) + strings[10] + row.describeValue(key));
    }

    public static String dump(TObject row) {
        StringBuilder sb = new StringBuilder();
        row.values.forEach((key, value) -> sb.append(key).append(strings[19]).append(value.stringValue).append("\n"));
        return sb.toString();
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="private methods">
    private TObject logSevere(String msg) {
        AppLogger.LOGGER_MAIN.write(Level.SEVERE,
            strings[32]
                + msg
                + strings[9]
                + Thread.currentThread().getName()
        );
        return this;
    }

    private static void logFormatError(String message, String key, String value) {
        AppLogger.LOGGER_MAIN.write(Level.SEVERE,
            strings[30]
                + message
                + strings[0]
                + key
                + strings[19]
                + value
                + strings[26]
                + Thread.currentThread().getName()
        );
    }

    private static boolean isDate(String date) {
        if (date == null
            || date.length() < 19
            || date.length() > 26
        ) {
            return false;
        }
        return datePattern.matcher(date).find();
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="PUBLIC METHODS">

    public String getId() {
        return this.id;
    }

    private void setId(String id) {
        this.id = id;
    }

    @Override
    public TObject clone() {
        TObject clone = new TObject();
        values.forEach((key, value) -> clone.values.put(key, Value.copy(value)));
        clone.setId(this.getId());
        return clone;
    }

    public String computeHash() {
        try {
            MessageDigest digest = MessageDigest.getInstance(strings[20]);
            values.forEach((key, value) -> digest.update((value.stringValue).getBytes()));
            return String.format(strings[28], new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public boolean valueEqualsAny(String key, String... values) {
        return Arrays.stream(values).anyMatch(v -> get(key).equalsIgnoreCase(v));
    }

    public boolean isAnyOf(String key, String... values) { return valueEqualsAny(key, values); }

    public boolean isOneOf(String key, String... values) { return valueEqualsAny(key, values); }

    public boolean matchesAny(String key, String... values) { return valueEqualsAny(key, values); }

    public boolean valueInList(String key, List<String> values) {
        return values.stream().anyMatch(v -> get(key).equalsIgnoreCase(v));
    }

    public boolean valueContainsAny(String key, String... values) {
        return Arrays.stream(values).anyMatch(v -> get(key).toLowerCase().contains(v.toLowerCase()));
    }

    public boolean valueContainsAnyIn(String key, List<String> values) {
        return values.stream().anyMatch(v -> get(key).toLowerCase().contains(v.toLowerCase()));
    }

    public ValueType getValueType(String key) {
        return values.get(key.toUpperCase()).type;
    }

    /**
     * Put any object to buffer
     *
     * @param key key
     * @param value any object
     * @return modified {@link TObject}
     */
    public TObject putObject(String key, Object value) {
        if (frozen) {
            return logSevere(strings[5] + key);
        }
        values.put(key.toUpperCase(), new Value(value, ValueType.OBJECT));
        return this;
    }

    /**
     * Puts the key and the value as two entries under fixed keys
     *
     * @param key key
     * @param value value
     * @return modified {@link TObject}
     */
    public TObject putString(String key, String value) {
        if (frozen) {
            return logSevere(strings[33] + key);
        }
        return put(strings[2], key)
            .put(strings[11], value);
    }

    public TObject putIntegerKey(Integer key, String value) {
        if (frozen) {
            return logSevere(strings[1] + key);
        }
        return put(strings[8], key)
            .put(strings[27], value);
    }

    /**
     * Put any object to buffer
     *
     * @param key key
     * @param value value to store
     * @return modified {@link TObject}
     */
    public TObject put(String key, Object value) {
        return putValue(key, value, "");
    }

    public TObject putValue(String key, Object value, String extra) {
        if (frozen) {
            return logSevere(strings[3] + key);
        }
        String val = (value == null) ? null : value.toString();
        ValueType type = ValueType.STRING;
        boolean ok = false;
        String k = key.toUpperCase().trim();
        if (value instanceof String) {
            val = (String) value;
        }
        if (value instanceof Long) {
            type = ValueType.LONG;
            val = Long.toString((Long) value);
            ok = true;
        }
        if (value instanceof Integer) {
            type = ValueType.INT;
            val = Integer.toString((Integer) value);
            ok = true;
        }
        if (value instanceof Double) {
            type = ValueType.DOUBLE;
            val = Double.toString((Double) value);
            ok = true;
        }
        if (value instanceof Boolean) {
            type = ValueType.BOOL;
            val = ((boolean) value) ? strings[6] : strings[15];
            ok = true;
        }
        if (ok) {
            values.put(k, new Value(k, val, extra, type));
            return this;
        }
        if (value instanceof TObject) {
            values.put(k, new Value(((TObject) value).clone(), ValueType.TOBJECT));
            return this;
        }
        if (value instanceof TResult) {
            values.put(k, new Value(((TResult) value).clone(), ValueType.TRESULT));
            return this;
        }
        if (isDate(val)) {
            type = ValueType.DATE;
            val = val.substring(0, 19);
        }
        values.put(k, new Value(k, val, extra, type));
        return this;
    }

    public void replaceWith(String key, String value) {
        if (frozen) {
            logSevere(strings[3] + key);
            return;
        }
        LinkedHashMap<String, Value> clone = (LinkedHashMap<String, Value>) values.clone();
        values.clear();
        String[] shared = getSharedStrings();
        values.put(key.toUpperCase(), new Value(key, value, "", ValueType.STRING));
        clone.forEach(values::putIfAbsent);
        if (shared == null) {
            ResultDialog.setContextId("");
        }
    }

    public TObject remove(String key) {
        if (frozen) {
            return logSevere(strings[13] + key);
        }
        values.remove(key.toUpperCase());
        return this;
    }

    public boolean hasKey(String key) {
        return values.containsKey(key.toUpperCase());
    }

    public boolean has(String key) { return hasKey(key); }

    public boolean contains(String key) { return hasKey(key); }

    public boolean isNull(String key) {
        Value v = values.get(key.toUpperCase());
        return v == null || (v.stringValue == null && v.object == null);
    }

    public boolean isEmptyValue(String key) {
        String k = key.toUpperCase();
        if (!values.containsKey(k)) {
            return true;
        }
        if (get(k) == null) {
            return true;
        }
        return get(k).isEmpty();
    }

    public boolean isEmpty(String key) { return isEmptyValue(key); }

    public boolean isBlank(String key) { return isEmptyValue(key); }

    public boolean isDefault(String key) { return isEmptyValue(key); }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public boolean isFlagSet(String key) {
        return values.get(key.toUpperCase()).isFlagged()
            || get(key).equalsIgnoreCase(strings[14]);
    }

    public boolean isSet(String key) { return hasKey(key) && isFlagSet(key); }

    public Object getObject(String key) {
        try {
            return values.get(key.toUpperCase()).object;
        } catch (NullPointerException e) {
            return TObject.EMPTY;
        }
    }

    public TResult getResult(String key) {
        try {
            return (TResult) values.get(key.toUpperCase()).object;
        } catch (NullPointerException e) {
            return TResult.EMPTY;
        }
    }

    public String get(String key) {
        return getOrFallback(key, "");
    }

    public String getEscaped(String key) {
        return getOrFallback(key, "")
            .replaceAll("", strings[23]);
    }

    public String getText(String key) {
        return "" + get(key) + "";
    }

    public String getNonEmpty(String key, String fallback) {
        if (isEmptyValue(key)) {
            return fallback;
        }
        if (get(key).isEmpty()) {
            return fallback;
        }
        return get(key);
    }

    /**
     * Gets the value for the key
     *
     * @param key - key for value extract
     * @return value by key OR empty if value not exists
     */
    public String getOrEmpty(String key) {
        return getNonEmpty(key, "");
    }

    public String getOrFallback(String key, String fallback) {
        return hasKey(key) ? values.get(key.toUpperCase()).stringValue : fallback;
    }

    public int getInt(String key) {
        return getIntOrDefault(key, 0);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        String text = "";
        try {
            text = getOrEmpty(key);
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            logFormatError(strings[22], key, text);
            return defaultValue;
        }
    }

    public Long getDateMillis(String key) {
        return parseDateMillis(key, strings[16]);
    }

    public Long parseDateMillis(String key, String format) {

        return parseDateTime(key, format)
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli();
    }

    public LocalDateTime getDateTime(String key) {
        return LocalDateTime.parse(get(key),
            DateTimeFormatter.ofPattern(strings[7]));
    }

    public LocalDateTime parseDateTime(String key, String format) {
        return LocalDateTime.parse(get(key),
            DateTimeFormatter.ofPattern(format));
    }

    public Double getRounded(String key, int decimals) {
        return BigDecimal.valueOf(getDoubleOr(key, 0d)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    public Double getDouble(String key) {
        return getDoubleOr(key, 0d);
    }

    public Double getNumber(String key) { return getDouble(key); }

    public Double getDoubleOr(String key, Double fallback) {
        String text = "";
        try {
            text = getOrEmpty(key).replace(',', '.')
                .replaceAll(strings[17], "");
            return Double.parseDouble(text.trim());

        } catch (NumberFormatException e) {
            logFormatError(strings[31], key, text);
            return fallback;
        }
    }

    public String formatLong(String key) {
        return formatLongOr(key, "");
    }

    public String getFormatted(String key) { return formatLong(key); }

    public String formatLongOr(String key, String fallback) {
        if (isEmptyValue(key)) {
            return fallback;
        }
        try {
            decimalSymbols.setGroupingSeparator(' ');
            decimalFormat.setDecimalFormatSymbols(decimalSymbols);
            return decimalFormat.format(getLongOr(key, 0L));
        } catch (Exception e) {
            return fallback;
        }
    }

    public String formatDoubleOr(String key, String fallback) {
        if (isEmptyValue(key)) {
            return fallback;
        }
        try {
            double value = getDouble(key);
            decimalSymbols.setGroupingSeparator(' ');
            decimalFormat.setDecimalFormatSymbols(decimalSymbols);
            return decimalFormat.format((long) value);
        } catch (Exception e) {
            return fallback;
        }
    }

    public Long getLong(String key) {
        return getLongOr(key, (long) 0);
    }

    public Long getLongOr(String key, Long fallback) {
        String text = "";
        try {
            text = getOrEmpty(key);
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            logFormatError(strings[25], key, text);
            return fallback;
        }
    }

    public boolean getBool(String key) {
        if (!hasKey(key)) {
            return false;
        }
        String t = get(key).toUpperCase();
        return t.equalsIgnoreCase(strings[24])
            || t.equals("")
            || t.equalsIgnoreCase(strings[18])
            || t.equalsIgnoreCase(strings[4])
            || t.equalsIgnoreCase(strings[29]);
    }
    //</editor-fold>

    public String describeValue(String key) {
        return Value.describe(key);
    }

    public String getLabel(String key) { return describeValue(key); }

    public String caption(String key) { return describeValue(key); }

    public String q(String key) { return describeValue(key); }

    public String label(String key) { return describeValue(key); }

    @Override
    public Iterator<Map.Entry<String, Value>> iterator() {
        return values.entrySet().iterator();
    }

    public void forEach(BiConsumer<String, Value> action) {
        values.forEach(action);
    }

    public int count() {
        return values.size();
    }

    public static void setSharedStrings(String[] sharedStrings) {
        TObject.sharedStrings = sharedStrings;
    }

    public static String[] getSharedStrings() {
        return sharedStrings;
    }
}
