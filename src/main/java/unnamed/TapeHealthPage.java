/*
 * A table page, with a date drop-down filter held in the shared ScreenContext, reads rows through
 * context.data and shows them with column-specific text and colour. init must run first: it
 * creates the drop-down that validate and the refresh listener depend on, then builds the table
 * and schedules refreshes. When a setting is enabled, onRefresh publishes TAPEHEALTH events for
 * the integer ids in the selected rows and then reloads.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.EventType;
import app.Startup;
import shop.BasePage;
import shop.DateFormats;
import shop.TextField;
import shop.QueryBuilder;
import shop.Settings;
import shop.func.DateUtil;
import tobject.TObject;
import tobject.TResult;

class TapeHealthPage extends BasePage {
    final ScreenContext context;
    private static final String[] STRINGS;

    // Decodes the packed string table: each entry is XOR-ed with a per-section key and a 7-value mask.
    static {
        // Holds 21 entries, filled in order by count across both sections.
        String[] strings = new String[21];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first part has a fixed length of 10 with no prefix; every later part's length is
        // read from the character just before it.
        char partLength = '\n';
        int pos = -1;
        decode:
        while (true) {
            int key = 80;
            String part = data.substring(++pos, pos + partLength);
            // Stage -1 selects the first section (key 80); stage 0 selects the second (key 50).
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int j = 0;
                do {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 74;
                            break;
                        case 1:
                            mask = 52;
                            break;
                        case 2:
                            mask = 37;
                            break;
                        case 3:
                            mask = 98;
                            break;
                        case 4:
                            mask = 50;
                            break;
                        case 5:
                            mask = 91;
                            break;
                        default:
                            mask = 34;
                            break;
                    }
                    // Example: for j = 0 in the first section, each char is XOR-ed with 80 ^ 74 =
                    // 26.
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                    j++;
                } while (j < chars.length);
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        strings[count++] = value;
                        // In stage 0, a further part stays in the inner loop with key 50; at the
                        // end of data, decoding stops.
                        if ((pos += partLength) < dataLength) {
                            partLength = data.charAt(pos);
                            break;
                        }
                        break decode;
                    default:
                        strings[count++] = value;
                        if ((pos += partLength) < dataLength) {
                            partLength = data.charAt(pos);
                            // A further part restarts the outer loop, which resets key to 80.
                            continue decode;
                        }
                        // When the first section is exhausted, this switches to the second source
                        // with a first part length of 32 and falls through to stage 0.
                        data = "";
                        dataLength = data.length();
                        partLength = ' ';
                        pos = -1;
                        break;
                }
                key = 50;
                part = data.substring(++pos, pos + partLength);
                stage = 0;
            }
        }
        STRINGS = strings;
    }

    TapeHealthPage(ScreenContext context, Composite parent, String[] cols, EnumSet parts) {
        this.context = context;
        // context is assigned before the superclass constructor runs.
        super(parent, cols, parts);
    }

    @Override
    protected void init() {
        context.dropDown = new TextField(Shells.main, new QueryBuilder(context.data.query)
                .append(STRINGS[7]));
        // The intersection cast makes the lambda serializable; every selection change triggers a
        // refresh.
        context.dropDown.addListener(SWT.Selection, (Listener & Serializable) event -> refresh());
        buildTable();
        scheduleRefresh(STRINGS[11], 240000);
    }

    @Override
    protected TResult getResult() {
        return context.data.fetch();
    }

    @Override
    protected void save() {
        // The encoded current selection is stored under a single key.
        context.data.update(STRINGS[2], context.data.encode(context.data.selection));
    }

    @Override
    protected void startLoad() {
        new RowLoader(this).start();
    }

    @Override
    protected boolean validate(TObject o) {
        // Short-circuits, so the field match runs only for rows the date filter accepts.
        return DateFormats.accepts(context.dropDown, o) &&
                matches(o, STRINGS[0], STRINGS[13], STRINGS[9], STRINGS[15], STRINGS[10]);
    }

    @Override
    public String getDisplayValue(TObject o, String headerName) {
        if (headerName.equalsIgnoreCase(STRINGS[12])) {
            // An empty cell gives "" instead of being passed to the date formatter.
            return o.isEmpty(headerName) ? "" : DateUtil.formatDate(o.get(headerName));
        }
        // Uses a regex on the whole header name, so several columns can match.
        if (headerName.matches(STRINGS[5])) return o.get(headerName).toUpperCase();
        return super.getDisplayValue(o, headerName);
    }

    @Override
    protected Color getColor(TObject o, String headerName) {
        // Every other header gets null from this method.
        return headerName.equalsIgnoreCase(STRINGS[14]) ? shop.ColorName.TAG_ORANGE.getColor() : null;
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onBind(TObject o) {

    }

    @Override
    public void onRefresh(TObject o) {
        if (Settings.isEnabled(STRINGS[8])) {
            // Ids are read from the current selection before reload(true) runs.
            getSelectedRows().getColumnInts(STRINGS[20]).forEach(integer -> Startup.sessionStore.publish(EventType.TAPEHEALTH, integer));
            reload(true);
        }
    }

    @Override
    protected void decorateRow(Composite row, TObject o) {
        // Only widget index 1 gets the date format for each row.
        DateFormats.apply(getWidget(1), o, STRINGS[1]);
    }
}
