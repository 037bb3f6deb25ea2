/*
 * Shows a settings list as a page on top of BasePage, with its column names and field keys taken
 * from a static labels table. The table is filled once by two unpack calls. init may wire an info
 * dialog, then builds a filter TextField and stores it on the shared SettingsContext. isAccepted
 * later reads that field, so init must run before any filtering. loadResult relies on
 * host.loadResult filling host.result. onChange re-applies the mode only when ApplyAction
 * succeeds, and formatValue picks a format per column before falling back to the base class.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.DateFormats;
import shop.LabelField;
import shop.QueryBuilder;
import shop.TextField;
import shop.func.DateUtil;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

class SettingsPage6 extends BasePage {

    private final SettingsContext host;

    private static final String[] labels;

    static {
        // The 32 slots must hold the strings from both blobs together.
        final String[] table = new String[32];
        // The first blob fills slots from 0 upward. Its returned count is where the second blob's
        // strings begin.
        final int count = unpack("", 14, 58, table, 0);
        unpack("", 4, 110, table, count);
        labels = table;
    }

    SettingsPage6(final SettingsContext host, final Composite root,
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
        // Only the first string's length comes from the parameter. Each later length is the
        // numeric value of the single char just before that string. For example, take a blob of a,
        // b, (char) 3, c, d, e with length 2: it stores "ab", reads 3 at position 2, stores "cde",
        // reaches position 6, which is the end, and returns count + 2.
        int position = 0;
        while (true) {
            table[count++] = decode(
                    blob.substring(position, position + length), seed);
            position += length;
            // Reaching or passing the end stops the loop. A length that runs past the end makes
            // substring throw.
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
                    key = 116;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 17;
                    break;
                case 4:
                    key = 43;
                    break;
                case 5:
                    key = 60;
                    break;
                default:
                    key = 21;
                    break;
            }
            // Each blob has its own seed, which is combined with the position key, so the same
            // text decodes differently for each blob.
            chars[index] = (char) (chars[index] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }

    @Override
    protected void init() {
        createHeader();
        

        // The info-dialog listener is attached only when this setting is true.
        if (host.service.getSettings().getBool(labels[18])) {
            findControl(labels[23])
                    .addListener(SWT.Selection, (Listener & Serializable)(Event e) -> new InfoDialog(
                        host.service, getShell()).open());
        }

        final QueryBuilder builder = new QueryBuilder(
                host.source)
                        .with(labels[20]);

        // The field is kept on the host, so isAccepted and other code sharing the host read the
        // same text.
        host.filterField = new TextField(
                Shells.main, builder);

        // Each selection event in the filter field triggers refresh().
        host.filterField.addListener(SWT.Selection, (Listener & Serializable)(Event e) -> refresh());
        layoutControls();
    }

    @Override
    protected void applyMode() {
        // Also called from onChange after a successful apply.
        host.service
                .select(Mode.ALLFILESPACES);
    }

    @Override
    protected TResult loadResult() {
        // host.result is read only after host.loadResult() has run, so the order matters.
        host.loadResult();
        return host.result;
    }

    @Override
    protected TObject getItem() {
        return host.service.getObject(labels[13]);
    }

    @Override
    protected boolean isAccepted(final TObject item) {
        // An empty filter lets everything pass. Otherwise the item's value must equal the filter
        // text.
        boolean match = host.filterField.getLength() == 0 || item
                .valueEqualsAny(labels[4],
                        new String[] { host.filterField.getText() });
        if (!match)
            return false;
        // An item that passed the text filter must also satisfy matchesAny on these three columns.
        match = matchesAny(item, new String[] { labels[24], labels[28],
                labels[12] });
        return match;
    }

    @Override
    protected void runTask() {
        new OpenAction(this, host.service).execute();
    }

    @Override
    public void onSelect(final TObject item) {
    }

    @Override
    public void onChange(final TObject item) {
        // Mode selection and the changed flag happen only when ApplyAction.execute() returns true.
        if (new ApplyAction(host.service,
                this).execute()) {
            applyMode();
            setChanged(true);
        }
    }

    @Override
    public void onClose() {
    }

    @Override
    public String formatValue(final TObject item, final String col) {
        // The first matching test wins. This one is a regex match; the next two are
        // case-insensitive name comparisons.
        if (col.matches(labels[11])) {
            return FormatUtil.format(item.get(col),
                    FormatUtil.MB);
        }
        if (col.equalsIgnoreCase(
                labels[2])) {
            // The value is rounded to one decimal and followed by a fixed suffix.
            return item.getRounded(col, 1)
                    + labels[8];
        }
        if (col.equalsIgnoreCase(labels[19])) {
            return DateUtil.formatDate(item.get(col));
        }
        return super.formatValue(item, col);
    }

    @Override
    protected void fillDetail(final Composite detail, final TObject item) {
        final Composite c = getPanel();
        // A title is added first, then four label/value rows, each pairing a label with the item's
        // value for a key.
        DateFormats.addTitle(host.service, c, item.get(labels[5]));
        new LabelField(c, labels[30], item.get(labels[22]));
        new LabelField(c, labels[3], item.get(labels[29]));
        new LabelField(c, labels[27], item.get(labels[15]));
        new LabelField(
                c, labels[1], item.get(labels[0]));
    }
}
