/*
 * Shows style results as a page on top of BasePage, with its column names and keys taken from a
 * six-entry labels table filled by two unpack calls. loadResult queries the host's service and
 * returns null after showing the error if that throws ServiceException. The colour, font and
 * background hooks each style one named column and return null for every other column. Items are
 * kept only when matchesAny succeeds on three columns. runTask opens a ListDialog, and formatValue
 * formats date columns and returns raw values otherwise.
 */
package unnamed;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

import shop.Widgets;
import shop.BasePage;
import shop.ColorName;
import shop.DateFormats;
import shop.func.DateUtil;

import tobject.TObject;
import tobject.TResult;

class StylePage extends BasePage {

    private final StyleContext host;

    private static final String[] labels;

    static {
        // Both unpack calls together must fill these six slots.
        final String[] table = new String[6];
        final int count = unpack("", 5, 38, table, 0);
        unpack("", 22, 124, table, count);
        labels = table;
    }

    StylePage(final StyleContext host, final Composite root,
            final String[] wc) {
        // the host is stored before the base constructor runs
        this.host = host;
        super(root, wc);
    }

    /**
     * Splits a blob of encoded strings, each followed by the length of the
     * next one, into the table starting at the given count.
     */
    private static int unpack(final String blob, int length, final int seed,
            final String[] table, int count) {
        // Only the first string's length is given. Each later length is the char that comes just
        // before its string.
        int position = 0;
        while (true) {
            table[count++] = decode(
                    blob.substring(position, position + length), seed);
            position += length;
            // The loop stops once the position reaches or passes the end of the blob.
            if (position >= blob.length()) {
                return count;
            }
            length = blob.charAt(position);
            position++;
        }
    }

    /** Restores a string that is kept XOR-encoded in the class file. */
    private static String decode(final String encoded, final int seed) {
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            switch (index % 7) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 13;
                    break;
                case 4:
                    key = 8;
                    break;
                case 5:
                    key = 18;
                    break;
                default:
                    key = 34;
                    break;
            }
            // The mask combines the blob's seed with the key chosen by index % 7.
            chars[index] = (char) (chars[index] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }

    @Override
    protected void init() {
        createHeader();
        layoutControls();
    }

    @Override
    protected TResult loadResult() {
        try {
            return host.service.queryStyleResult();
        }
        catch (final ServiceException e) {
            // Callers receive null in place of an exception.
            Widgets.showError(e.getMessage());
            return null;
        }
    }

    @Override
    protected Color colorOf(final TObject item, final String col) {
        if (col.equalsIgnoreCase(
                labels[1])) {
            // The text colour comes from DateFormats.toColor, which is given this column's value.
            return DateFormats.toColor(item.get(col));
        }
        return null;
    }

    @Override
    protected Font fontOf(final TObject item, final String col) {
        if (col.equalsIgnoreCase(
                labels[1])) {
            // emphasisFont is inherited from BasePage and is used for the same column that gets
            // the computed colour.
            return emphasisFont;
        }
        return null;
    }

    @Override
    protected Color backgroundOf(final TObject item, final String col) {
        if (col.equalsIgnoreCase(
                labels[5])) {
            // One column always gets a white background.
            return ColorName.WHITE.getColor();
        }
        return null;
    }

    @Override
    protected boolean isAccepted(final TObject item) {
        // An item is accepted only if matchesAny succeeds on these three columns.
        boolean match = matchesAny(item, new String[] { labels[3],
                labels[2], labels[0] });
        if (!match)
            return false;
        return match;
    }

    @Override
    protected void runTask() {
        new ListDialog(this, host.service).execute();
    }

    @Override
    public void onSelect(final TObject item) {
    }

    @Override
    public void onChange(final TObject item) {
    }

    @Override
    public void onClose() {
    }

    @Override
    public String formatValue(final TObject item, final String col) {
        // Columns whose names match this regex are shown as dates. All other columns show
        // item.get(col) unchanged, without calling super.formatValue.
        if (col.matches(labels[4])) {
            return DateUtil.formatDate(item.get(col));
        }
        return item.get(col);
    }

    @Override
    protected void fillDetail(final Composite detail, final TObject item) {
    }
}
