/*
 * A page that lists volume rows for one source object, with two filter fields, a per-group
 * summary, colored rows and a three-column detail panel. loadResult asks context.service for the
 * volumes matching a key read from source and keeps the result in context.result, which
 * fillSummary later counts. createControls puts the two filter fields into context; each refresh
 * then checks every row against both filters and a text search in isRowVisible. The process
 * methods run service commands and show any ServiceException as an error dialog.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.ColorName;
import shop.CounterBox;
import shop.DateFormats;
import shop.LabelField;
import shop.QueryBuilder;
import shop.TextField;
import shop.func.DateUtil;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

class VolumeListPage extends BasePage {

    /**
     * The object whose value under table key 77 selects the volumes to load and fetch.
     */
    final TObject source;
    /**
     * Shared state: the service, the loaded result and both filter fields live here, so other code
     * holding the same context sees them.
     */
    final AppContext context;
    private static final String[] strings;

    // Decodes the string table: segments of the data strings, each XOR-ed with a key and a 7-step mask.
    static {
        // Holds 78 entries, and count is the index of the next free slot.
        String[] decoded = new String[78];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Only the first segment is 13 chars long; each later segment's length is read from the
        // char that follows the previous segment.
        char segmentLength = '\r';
        int pos = -1;
        int key = 120;
        boolean secondPart = false;
        while (true) {
            // Because pos starts at -1 and is left on the length char after each segment, this
            // step moves it onto that segment's first char.
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 113;
                        break;
                    case 5:
                        mask = 101;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                // Each char is XOR-ed with key ^ mask, e.g. 120 ^ 110 = 22 for the first char of a
                // first-pass segment.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            // Interning makes equal decoded entries share one String instance.
            decoded[count++] = new String(chars).intern();
            if ((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            // The second pass is the last, so the loop ends once it runs out of data.
            if (secondPart) {
                break;
            }
            // Starts the second pass with its own data, key 14 and a 13-char first segment,
            // appending after the first pass's entries.
            data = "";
            dataLength = "".length();
            segmentLength = '\r';
            pos = -1;
            key = 14;
            secondPart = true;
        }
        strings = decoded;
    }

    VolumeListPage(AppContext context, Composite parent, String[] orderIDs, TObject source) {
        super(parent, orderIDs);
        this.context = context;
        this.source = source;
    }

    @Override
    protected void createControls() {
        createTable();
        createDetailPanel();
        // Built from context.primaryQuery; any selection event refreshes the table, which runs
        // isRowVisible again. The intersection cast makes the lambda serializable.
        context.primaryFilter = new TextField(Shells.filterBar, new QueryBuilder(context.primaryQuery).build(strings[52]));
        context.primaryFilter.addListener(SWT.Selection, (Listener & Serializable) event -> refresh());
        layoutPrimaryFilter();

        context.secondaryFilter = new TextField(Shells.filterBar, new QueryBuilder(context.secondaryQuery).build(strings[50]));
        context.secondaryFilter.addListener(SWT.Selection, (Listener & Serializable) event -> refresh());
        layoutSecondaryFilter();
        getTable().setData(strings[56], true);
    }

    @Override
    protected void showVolumes() {
        context.service.open(Mode.VOLUMES);
    }


    @Override
    protected void fillSummary() {
        clearHeader();
        // Reads context.result, so loadResult must have stored a result first.
        addSummaryLine(Shells.summary, context.result, strings[39]);
        addSummaryLine(Shells.summary, context.result, strings[9]);
        Shells.summary.layout(true);
    }

    @Override
    protected TResult loadResult() {
        try {
            // The result is kept in context for fillSummary. On a ServiceException an error is
            // shown and null is returned.
            context.result = context.service.loadVolumes(source.get(strings[77]));
            return context.result;
        } catch (ServiceException ex) {
            shop.Widgets.showError(ex.getMessage());
            return null;
        }
    }

    private void addSummaryLine(Composite parent, TResult result, String group) {
        // Counts rows whose field at key 59 equals the group. With no matches no box is made, so
        // empty groups take up no space.
        long count = result.stream2().filter(o -> o.valueEqualsAny(strings[59], new String[] {group})).count();
        if (count == 0)
            return;

        String label = labelFor(group);

        CounterBox box = new CounterBox(parent, strings[75] + label, "");
        box.getControl().setData(strings[5], true);

        // A group equal to table entry 73, ignoring case, takes one text fragment and any other
        // group the other. With 3 matching rows the value is prefix + fragment + separator + 3 +
        // suffix.
        final String s = group.equalsIgnoreCase(strings[73]) ? strings[18] : strings[36];
        box.setValue(strings[42] + s + strings[12] + count + strings[2]);
    }

    @Override
    protected boolean isRowVisible(TObject row) {
        // The checks short-circuit, so the search runs only for rows that pass both filters.
        if (!matchesPrimaryFilter(row))
            return false;

        if (!matchesSecondaryFilter(row))
            return false;

        return matchesSearch(row, new String[] {strings[25]});
    }

    boolean matchesPrimaryFilter(TObject row) {
        // An empty filter lets every row through. Otherwise the row's field must equal the filter
        // text.
        return context.primaryFilter.isEmpty() || row.valueEqualsAny(strings[72], new String[] {context.primaryFilter.getText()});
    }

    boolean matchesSecondaryFilter(TObject row) {
        // Compares the same field that addSummaryLine groups by.
        return context.secondaryFilter.isEmpty() || row.valueEqualsAny(strings[59], new String[] {context.secondaryFilter.getText()});
    }

    @Override
    protected void startAction() {
        new BatchTask(context, this, context.service).start();
    }

    @Override
    public void processDefault() {
        try {
            // Fetches the item under the source key and passes it to processItem.
            processItem(new FetchCommand(context.service, source.get(strings[77])).execute());
        } catch (ServiceException ex) {
            shop.Widgets.showError(ex.getMessage());
        }
    }

    @Override
    public void processItem(TObject row) {
        try {
            processItem(new StoreCommand(context.service, row).execute());
        } catch (ServiceException ex) {
            shop.Widgets.showError(ex.getMessage());
        }
    }

    @Override
    public void processNew(TObject row) {
        processItem(new ListCommand(context.service, this).execute());
    }

    @Override
    public String formatValue(TObject row, String key) {
        // Keys are compared ignoring case and the first match wins. Keys that match none go to the
        // base class's formatting.
        if (key.equalsIgnoreCase(strings[40]))
            return formatDouble(row.getDouble(key), 100.0);
        if (key.equalsIgnoreCase(strings[46]))
            return DateUtil.formatTime(row.get(key));
        if (key.equalsIgnoreCase(strings[24]))
            return formatBool(row.getBool(key));
        if (key.equalsIgnoreCase(strings[66]))
            return FormatUtil.formatSize(row.get(key), FormatUtil.MB);
        if (key.equalsIgnoreCase(strings[29]))
            return row.get(key) + strings[62];
        return super.formatValue(row, key);
    }

    /**
     * Order matters. The two patterns are tested on the upper-cased value, and String.matches
     * needs the whole string to match, so a value matching both patterns is red. The third case
     * needs both strings to match. null leaves the default color.
     */
    private Color pickColor(String status, String auftrag, String emailEmpfaenger) {
        if (auftrag.toUpperCase().matches(strings[30]))
            return ColorName.RED.getColor();
        if (auftrag.toUpperCase().matches(strings[27]))
            return ColorName.YELLOW.getColor();
        if (emailEmpfaenger.equalsIgnoreCase(strings[41]) && status.equalsIgnoreCase(strings[54]))
            return ColorName.YELLOW.getColor();
        return null;
    }

    @Override
    protected Color getRowColor(TObject row, String statsNum) {
        return pickColor(row.get(strings[60]), row.get(strings[74]), row.get(strings[65]));
    }

    @Override
    protected void addDetails(Composite parent, TObject row) {

        // Each of the three grids has two columns, so every LabelField fills one label and value
        // row.
        Composite columns = createColumns(3);

        Composite left = shop.Widgets.grid(columns, 2);
        Composite middle = shop.Widgets.grid(columns, 2);
        Composite right = shop.Widgets.grid(columns, 2);

        new LabelField(left, row.describeValue(strings[76]), row.get(strings[76]));
        new LabelField(left, row.describeValue(strings[35]), row.get(strings[25]));
        new LabelField(left, row.describeValue(strings[7]), row.get(strings[77]));
        new LabelField(left, row.describeValue(strings[33]), FormatUtil.formatSizeLong(row.get(strings[66]), FormatUtil.MB));
        new LabelField(left, row.describeValue(strings[37]), row.get(strings[40]) + strings[4]);

        new LabelField(left, row.describeValue(strings[72]), row.get(strings[72]));
        new LabelField(left, row.describeValue(strings[59]), row.get(strings[59]));
        new LabelField(left, row.describeValue(strings[58]), row.get(strings[29]) + strings[62]);

        new LabelField(middle, row.describeValue(strings[28]), row.get(strings[63]));
        new LabelField(middle, row.describeValue(strings[48]), row.get(strings[51]));
        new LabelField(middle, row.describeValue(strings[67]), row.get(strings[49]));
        new LabelField(middle, row.describeValue(strings[53]), row.get(strings[14]));
        new LabelField(middle, row.describeValue(strings[43]), row.get(strings[57]));
        new LabelField(middle, row.describeValue(strings[44]), row.get(strings[61]));
        new LabelField(middle, row.describeValue(strings[34]), row.get(strings[31]));
        new LabelField(middle, row.describeValue(strings[17]), row.get(strings[10]));

        new LabelField(right, row.describeValue(strings[45]), row.get(strings[38]));
        new LabelField(right, row.describeValue(strings[32]), row.get(strings[8]));
        new LabelField(right, row.describeValue(strings[71]), row.get(strings[0]));

        // This row is added only when the row has key 69, so the right column's length varies.
        if (row.hasKey(strings[69]))
            new LabelField(right, row.describeValue(strings[1]), row.get(strings[1]));

        // Joins a date field and the time field that formatValue also formats.
        new LabelField(right, row.describeValue(strings[26]), DateFormats.combine(row.get(strings[11]), row.get(strings[46])));
        new LabelField(right, row.describeValue(strings[70]), DateUtil.formatTime(row.get(strings[20])));
        // The last two rows pass their raw values through DateUtil.formatTime, just as the time
        // column does in the table.
        new LabelField(right, row.describeValue(strings[47]), DateUtil.formatTime(row.get(strings[15])));
    }

}
