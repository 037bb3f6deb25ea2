/*
 * Shows the entries for one key as a table page, joining each entry with matching rows from the
 * full entry list and formatting sizes, percentages and times for display. The class's labels and
 * field names come from STRINGS, which the static block builds with decodeBlock. loadData fills
 * context.currentResult, and formatCell then renders its cells. The toolbar opens an export dialog
 * for the current result and a secondary dialog, and openProperties shows a properties dialog on
 * the same connection.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.DateFormats;
import shop.Widgets;
import shop.func.DateUtil;
import shop.func.FormatUtil;
import tobject.TObject;
import tobject.TResult;

class ResultTablePage extends BasePage {

    /**
     * Scopes the data loadData fetches and filters, and is passed on to the export dialog.
     */
    final String key;
    /**
     * Shared host state: loadData reads its connection and replaces its currentResult on every
     * load.
     */
    final FormHost context;
    private static final String[] STRINGS;

    /**
     * Mask cycled by character position in decodeBlock.
     */
    private static final int[] XOR_TABLE = {105, 78, 82, 4, 18, 28, 24};

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[44];
        int count = decodeBlock("", 22, 95, decoded, 0);
        decodeBlock("", '"', 117, decoded, count);
        STRINGS = decoded;
    }

    /**
     * Each character is XORed with key ^ XOR_TABLE[j % 7], so the position restarts at 0 in every
     * block; for example, position 8 uses XOR_TABLE[1], which is 78. Strings are written from
     * out[count], and the next free index is returned, so the second call in the static block
     * continues where the first stopped.
     */
    private static int decodeBlock(String data, int firstLength, int key, String[] out, int count) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ XOR_TABLE[j % 7]));
            }
            out[count++] = new String(chars).intern();
            pos += length;
            // Stops once the read position reaches or passes the end of data.
            if (pos >= data.length()) {
                return count;
            }
            // Each following block is prefixed by its length.
            length = data.charAt(pos);
            pos++;
        }
    }

    ResultTablePage(FormHost context, Composite parent, String[] columns, String key) {
        // Set before super() so they are already available if the base constructor calls back into this class.
        this.context = context;
        this.key = key;
        super(parent, columns);
    }

    @Override
    protected void init() {
        beginToolBar();
        // The lambda reads the key field, so the export dialog always gets this page's key.
        addToolItem(STRINGS[11]).addListener(SWT.Selection, (Listener & Serializable) (event) -> openExportDialog(key, event));
        addToolItem(STRINGS[3]).addListener(SWT.Selection, (Listener & Serializable) this::openSecondDialog);
        endToolBar();
    }

    @Override
    protected void refresh() {
        // Only invalidates the connection's DEDUPSTATSPOOL mode.
        context.connection.invalidate(Mode.DEDUPSTATSPOOL);
    }

    @Override
    protected TResult loadData() {
        try {
            // currentResult is replaced before the second fetch, so if getAllEntries throws, it
            // keeps the new entries without the added columns.
            context.currentResult = context.connection.getEntries(key);
            TResult result = context.connection.getAllEntries(true);
            // Keeps only rows whose STRINGS[20] field equals this page's key, so lookups below
            // cannot match rows of another key.
            result.removeWhere(object -> !object.valueEqualsAny(STRINGS[20], new String[]{key}));
            // The nine columns are added with empty defaults, so rows with no match still have
            // every column.
            context.currentResult.addColumn(STRINGS[17], "");
            context.currentResult.addColumn(STRINGS[35], "");
            context.currentResult.addColumn(STRINGS[29], "");
            context.currentResult.addColumn(STRINGS[41], "");
            context.currentResult.addColumn(STRINGS[25], "");
            context.currentResult.addColumn(STRINGS[12], "");
            context.currentResult.addColumn(STRINGS[13], "");
            context.currentResult.addColumn(STRINGS[38], "");
            context.currentResult.addColumn(STRINGS[21], "");
            context.currentResult.forEach(object -> {
                object.put(STRINGS[5],object.get(STRINGS[6]));
                // Joins on the row's STRINGS[7] value against the STRINGS[1] field of the filtered
                // rows.
                TObject curHash = result.searchObj(STRINGS[1],object.get(STRINGS[7]));
                // A missed lookup gives an empty object rather than null, so the row simply keeps
                // its defaults.
                if(!curHash.isEmpty()) {
                    object.put(STRINGS[36],curHash.get(STRINGS[36]));
                    object.put(STRINGS[10],curHash.get(STRINGS[10]));
                    object.put(STRINGS[14],curHash.get(STRINGS[14]));
                    object.put(STRINGS[24],curHash.get(STRINGS[24]));
                    object.put(STRINGS[2],curHash.get(STRINGS[2]));
                    object.put(STRINGS[43],curHash.get(STRINGS[43]));
                    object.put(STRINGS[16],curHash.get(STRINGS[16]));
                    object.put(STRINGS[30],curHash.get(STRINGS[30]));
                }
            });
            return context.currentResult;
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return TResult.EMPTY;
        }
    }

    @Override
    protected boolean matchesFilter(TObject object) {
        // Filter text is matched against two fields.
        return matches(object, new String[]{STRINGS[39], STRINGS[7]});
    }

    @Override
    protected void openProperties() {
        PropertiesDialog t = new PropertiesDialog(this, context.connection);
        t.show();
    }

    @Override
    public void onAdd() {}

    @Override
    public void onEdit(TObject object) {

    }

    @Override
    public void onDelete(TObject object) {

    }

    @Override
    public String formatCell(TObject object, String column) {

        // Rules run in order and the first match wins, so a non-blank STRINGS[30] value is shown
        // as is, before any size rule.
        if(column.equalsIgnoreCase(STRINGS[30]) && !object.isBlank(STRINGS[30])) {
            return object.get(STRINGS[30]);
        }

        // String.matches treats STRINGS[22] as a regex that must match the whole column name.
        if(column.matches(STRINGS[22])) return object.isBlank(column) ? "" : FormatUtil.formatSize(object.get(column), FormatUtil.MB);

        if(column.equalsIgnoreCase(STRINGS[10])) return object.isBlank(column) ? "" : FormatUtil.formatSize(object.getNumber(column), FormatUtil.MB);

        if(column.matches(STRINGS[26])) return object.isBlank(column) ? "" : String.format(STRINGS[19], object.get(column)) + STRINGS[40];

        if(column.matches(STRINGS[8])) return object.isBlank(column) ? "" : FormatUtil.formatSize(object.getNumber(column), FormatUtil.B);

        // Unlike the rules above, this one has no blank check, so blank values go straight to
        // DateUtil.formatTime.
        if(column.equalsIgnoreCase(STRINGS[16])) return DateUtil.formatTime(object.get(column));

        return object.get(column);
    }

    @Override
    protected void fillDetails(Composite parent, TObject details) {
        Composite area = getDetailComposite();

        // The overview and details sections are keyed by two different fields of the selected row.
        DateFormats.addOverview(context.connection, area, details.get(STRINGS[31]));
        DateFormats.addDetails(context.connection, area, details.get(STRINGS[7]));
    }

    private void openSecondDialog(Event event) {
        new SecondaryDialog(context).open();
    }

    private void openExportDialog(String key, Event event) {
        try {
            new shop.ExportDialog2(this, getCurrentResult(), key, STRINGS[27], "").openDialog();
        } catch (ServiceException e) {}
    }
}
