/*
 * Displays TObject rows in a table page with counters in a status area, two option checkboxes, row
 * filtering and per-cell fonts, colours and text formatting. createWidgets stores its counter
 * boxes and checkboxes on the shared MonitorPanel model, so updateLabel and shouldShow depend on
 * it having run first. Rows come from model.filteredResults, which a RefreshTask built with this
 * page and the model fills. Labels, field names and patterns are read from a static string table
 * that is filled once when the class loads.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.CheckField;
import shop.ChoiceList;
import shop.ColorName;
import shop.CounterBox;
import shop.Widgets;
import shop.func.DateUtil;
import shop.func.FormatUtil;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

class CacheSizePage extends BasePage {

    final MonitorPanel model;

    CacheSizePage(MonitorPanel model, Composite parent, ChoiceList choices) {
        // Assigning model before super(...) means it is already set if the base constructor calls
        // overridden methods such as createWidgets.
        this.model = model;
        super(parent, choices);
    }

    @Override
    protected void createWidgets() {
        onCreate();
        // The counter boxes live on the model rather than the page, and updateLabel writes its
        // values into them.
        model.contextC = new CounterBox(shells.statusArea, STRINGS[10], "").create();
        model.contextD = new CounterBox(shells.statusArea, STRINGS[17], "").create();
        model.contextA = new CounterBox(shells.statusArea, STRINGS[31], "").create();
        model.contextB = new CounterBox(shells.statusArea, STRINGS[30], "").create();
        model.connection = new CounterBox(shells.statusArea, STRINGS[40], "").create();
        model.contextC.setWidth(35);
        model.contextD.setWidth(30);
        model.contextA.setWidth(90);
        model.contextB.setWidth(90);
        model.reportSource = new CheckField(shells.optionArea, STRINGS[37], false);
        // Toggling this box reruns refresh so that the first rule in shouldShow takes effect at
        // once.
        model.reportSource.addListener(SWT.Selection, (Listener & Serializable) event -> refresh());
        model.dataSource = new CheckField(shells.optionArea, STRINGS[26], true);
        // model.running changes only on a selection event; the box's initial checked state is not
        // copied into the model here.
        model.dataSource.addListener(SWT.Selection,
                (Listener & Serializable) event -> model.running = model.dataSource.isSelected());
    }

    @Override
    protected synchronized TResult getResult() {
        return model.filteredResults;
    }

    @Override
    protected void updateLabel() {
        model.contextC.setValue(String.valueOf(model.skipCount));
        model.contextD.setValue(String.valueOf(model.matchCount));
        // contextA shows totalB and contextB shows totalA, each with one decimal place and its own
        // suffix.
        model.contextA.setValue(MyShop.formatDecimal(model.totalB, 1) + STRINGS[33]);
        model.contextB.setValue(MyShop.formatDecimal(model.totalA, 1) + STRINGS[7]);
        model.connection.setValue(model.statusText);
        // The label is green only when the model is both ready and paused; any other combination
        // gives red.
        model.connection.getLabel().setForeground(Widgets.getColor(model.isReady() && model.isPaused() ? SWT.COLOR_DARK_GREEN : SWT.COLOR_RED));
        shells.statusArea.layout();
    }

    @Override
    protected TObject createDefaultObject() {
        return ObjectRegistry.create(STRINGS[29]);
    }

    @Override
    protected boolean shouldShow(TObject object) {
        // The rules run in order: hide one kind of row unless reportSource is checked, then hide
        // rows where both fields are empty and the kind matches, then keep only rows matching on
        // one of four columns.
        if (!model.reportSource.isSelected() && object.isAnyOf(STRINGS[28], new String[]{STRINGS[4]}))
            return false;
        if (object.isEmptyValue(STRINGS[42]) && object.isEmptyValue(STRINGS[6])
                && object.isAnyOf(STRINGS[28], new String[]{STRINGS[32]}))
            return false;
        return matchesAny(object, new String[]{STRINGS[12], STRINGS[36], STRINGS[2], STRINGS[19]});
    }

    @Override
    protected void startTask() {
        new RefreshTask(this, model).start();
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onShow(TObject object) {
    }

    @Override
    public void onHide(TObject object) {
    }

    @Override
    protected void onCompose(Composite parent, TObject object) {
    }

    @Override
    protected Color getForeground(TObject object, String column) {
        if (object.isAnyOf(STRINGS[28], new String[]{STRINGS[41]}))
            return Widgets.getColor(SWT.COLOR_INFO_BACKGROUND);
        return null;
    }

    /**
     * Returns true when either column is empty; otherwise true only if columnA exceeds columnB by
     * at least 102400. For example, 150000 - 40000 = 110000 gives true, while 40000 - 150000 is
     * negative and gives false.
     */
    private boolean isLargeDifference(TObject object, String columnA, String columnB) {
        if (object.isEmptyValue(columnA) || object.isEmptyValue(columnB))
            return true;
        long difference = object.getLong(columnA) - object.getLong(columnB);
        return difference >= 100L * 1024;
    }

    @Override
    protected Font getFont(TObject object, String column) {
        // Each column is compared against the other, so at most one of the pair is bold unless a
        // value is empty, in which case both are.
        if (column.equalsIgnoreCase(STRINGS[8]))
            return isLargeDifference(object, column, STRINGS[14]) ? boldFont : null;
        if (column.equalsIgnoreCase(STRINGS[14]))
            return isLargeDifference(object, column, STRINGS[8]) ? boldFont : null;
        // Bold applies when the value is longer than 10 characters.
        if (column.equalsIgnoreCase(STRINGS[39]) && object.get(column).length() > 10)
            return boldFont;
        return null;
    }

    @Override
    protected Color getBackground(TObject object, String column) {
        // Rules are tried in order and the first one that matches decides. The STRINGS[14] column
        // has two rules for different kinds, and the blue rule is checked first.
        if (column.equalsIgnoreCase(STRINGS[21]))
            return object.get(column).length() > 10 ? ColorName.TAG_ORANGE.toColor() : null;
        if (column.equalsIgnoreCase(STRINGS[22]) && object.isAnyOf(STRINGS[27], new String[]{STRINGS[38]}))
            return isLargeDifference(object, column, STRINGS[24]) ? model.redColor : null;
        if (column.equalsIgnoreCase(STRINGS[14]) && object.isAnyOf(STRINGS[28], new String[]{STRINGS[32]}))
            return isLargeDifference(object, column, STRINGS[8]) ? model.blueColor : null;
        if (column.equalsIgnoreCase(STRINGS[8]) && object.isAnyOf(STRINGS[28], new String[]{STRINGS[25]}))
            return isLargeDifference(object, column, STRINGS[14]) ? model.greenColor : null;
        if (column.equalsIgnoreCase(STRINGS[14]) && object.isAnyOf(STRINGS[28], new String[]{STRINGS[44]}))
            return isLargeDifference(object, column, STRINGS[8]) ? model.orangeColor : null;
        return null;
    }

    @Override
    public String formatValue(TObject object, String column) {
        // Pattern checks come before the exact-name checks, and anything unmatched falls back to
        // the base formatting.
        if (column.matches(STRINGS[13]))
            return FormatUtil.format(object.get(column), FormatUtil.DEFAULT_FORMAT);
        if (column.matches(STRINGS[9]) && !object.isEmptyValue(column))
            return object.get(column) + STRINGS[7];
        if (column.equalsIgnoreCase(STRINGS[18]))
            return DateUtil.formatDate(object.get(column));
        // The value is upper-cased before it is passed to formatUpper.
        if (column.matches(STRINGS[15]))
            return formatUpper(object.get(column).toUpperCase());
        return super.formatValue(object, column);
    }

    // ---- string constants ----
    private static final String[] STRINGS;

    // Reverses the XOR obfuscation of one entry of the string table.
    private static String decode(int key, String str) {
        // Each character is XORed with key ^ mask, where the mask cycles through seven values by
        // index mod 7. Applying the same key twice restores the input.
        char[] c = str.toCharArray();

        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 93;
                    break;
                case 1:
                    mask = 103;
                    break;
                case 2:
                    mask = 27;
                    break;
                case 3:
                    mask = 109;
                    break;
                case 4:
                    mask = 101;
                    break;
                case 5:
                    mask = 68;
                    break;
                default:
                    mask = 118;
                    break;
            }
            c[i] = (char) (c[i] ^ (key ^ mask));
            i++;
        } while (i < c.length);

        // Interning makes equal entries share one String instance.
        return new String(c).intern();
    }

    static {
        // The table holds 45 entries, filled in order through cnt.
        String[] strings = new String[45];
        int cnt = 0;

        // The table is packed in two parts; every entry but the first of a part
        // is preceded by a character holding its length.
        String data = "";
        int dataLength = ""
                .length();
        // The first entry's length is set here, not read from data. Starting position at -1 makes
        // the increment below land on index 0.
        char length = '"';
        int position = -1;
        int key = 7;
        boolean lastPart = false;
        while (true) {
            position++;
            strings[cnt++] = decode(key, data.substring(position, position + length));
            // After an entry, position points at the next entry's length character, and the
            // increment at the top of the loop steps past it.
            position += length;
            if (position < dataLength) {
                length = data.charAt(position);
                continue;
            }
            // When a part is exhausted, the second part is loaded with key 18. Finishing that
            // second part ends the loop.
            if (lastPart)
                break;
            lastPart = true;
            data = "";
            dataLength = ""
                    .length();
            length = '"';
            position = -1;
            key = 18;
        }
        STRINGS = strings;
    }

}
