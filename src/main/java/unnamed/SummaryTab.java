/*
 * Builds a dashboard tab that totals rows taken from Startup.pendingOps and shows them as labelled
 * group boxes, counter boxes, a progress card and two donut charts. buildTabContent runs loadData
 * first, which resets every counter and result buffer and sums the qualifying rows into them. It
 * then runs buildSummaryPanels, which only reads those fields, so the fields are the shared state
 * between the two phases and loading must come before rendering. A RefreshThread is started with
 * this instance, and all labels and field keys come from the static strings table filled when the
 * class loads.
 */
package unnamed;

import chart.apex.ApexDonut;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.AppException;
import app.Startup;
import app.auth.SessionState;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.ColorName;
import shop.EventColor;
import shop.CounterBox;
import shop.GroupBox;
import shop.ItemCard;
import shop.LabelField;
import shop.ResultDialog;
import shop.Widgets;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

public class SummaryTab {

    /**
     * Buffers that loadData clears and refills from each row's Context: main rows feed the status
     * donut, secondary (event) rows feed the event donut, and the third buffer holds status rows
     * for fillStatusRows.
     */
    private final TResult mainResults = new TResult();
    private final TResult secondaryResults = new TResult();
    private final TResult thirdResults = new TResult();
    /**
     * Running totals that loadData resets to zero and then sums over the filtered rows; the boxed
     * fields stay null until the first loadData call.
     */
    private int firstCount;
    private int secondCount;
    private Integer firstTotal;
    private Integer secondTotal;
    private Double feeTotal;
    private Double chargeTotal;
    private Double grossTotal;
    private Double discountTotal;
    private Double netTotal;
    private Double taxTotal;
    private Double paidTotal;
    private Double dueTotal;
    private Double incomeTotal;
    private Double expenseTotal;
    private Double riskTotal;
    private Double exposureTotal;
    private Double balanceTotal;
    private Double refundTotal;
    private Double rateTotal;
    private int overdueCount;
    private Long pendingCount;
    private Integer openCount;
    private Integer closedCount;
    private Integer cancelledCount;
    /**
     * Inner composite of the scrolled area; buildSummaryPanels clears and refills it, so
     * buildTabContent must assign it before that call.
     */
    Composite content;
    /**
     * Passed as both timing arguments of the RefreshThread.
     */
    private final int REFRESH_INTERVAL = 300000;
    /**
     * Filtered copy of the pending operations from the most recent loadData.
     */
    TResult rows;
    /**
     * Table of 94 labels and field keys, filled by the static block and indexed by position
     * throughout the class.
     */
    private static final String[] strings;

    // decodes the string table from its two encoded blocks
    static {
        // The first block is written from index 0 and returns the next free index, and the second
        // block continues from there, so both blocks share one array without overwriting each
        // other.
        String[] decoded = new String[94];
        int count = decodeBlock(decoded, 0, "", 6, 56);
        decodeBlock(decoded, count, "", 12, 109);
        strings = decoded;
    }

    /**
     * Splits data into segments and writes each decoded segment as one string. The first segment
     * has firstLength chars, and every later one is preceded by a single char whose code is its
     * length. For example, with firstLength 6, chars 0 to 5 form the first string, the char at 6
     * gives length L, and chars 7 to 6+L form the next. Returns the index after the last string
     * written.
     */
    private static int decodeBlock(String[] target, int count, String data, int firstLength, int key) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            int i = 0;
            do {
                // Each char is XORed with key ^ mask(i), where i restarts at 0 for every segment;
                // XOR undoes itself, so the same step both encodes and decodes.
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
                i++;
            } while (i < chars.length);
            target[count++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return count;
            }
            length = data.charAt(pos);
            pos++;
        }
    }

    /**
     * Repeats with period 7 over the position, so positions 0, 7 and 14 get the same value.
     */
    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 118;
            case 1:
                return 4;
            case 2:
                return 77;
            case 3:
                return 103;
            case 4:
                return 41;
            case 5:
                return 56;
            default:
                return 28;
        }
    }

    public void addTab(Composite sc) {
        TabFolder folder = new TabFolder(sc, SWT.NONE);
        TabItem item = new TabItem(folder, SWT.NONE);
        // The tab title is the translated label followed by a fixed suffix from the table.
        item.setText(SessionState.translate(strings[42]) + strings[27]);
        item.setControl(buildTabContent(folder));
    }

    public Composite buildTabContent(TabFolder folder) {
        // The ScrolledComposite has only a vertical bar, and it expands both ways so the content
        // fills the viewport width.
        ScrolledComposite scrolled = new ScrolledComposite(folder, SWT.V_SCROLL);
        scrolled.setExpandHorizontal(true);
        scrolled.setExpandVertical(true);
        // Totals are computed before any widget is built, because the panel builders read them
        // from the fields.
        loadData();
        content = Widgets.createComposite(scrolled, 1);
        scrolled.setContent(content);
        content.setBackground(ColorName.LIGHTGRAY.getColor());
        buildSummaryPanels();
        startRefreshThread();
        // The minimum size is taken after the panels are filled; measured earlier, it would be the
        // size of an empty composite and the scrollbar would not cover the content.
        scrolled.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        return scrolled;
    }

    /**
     * Clears the content and rebuilds it from the current field values, so it shows fresh numbers
     * only after loadData has run. The left panel holds three group boxes (counts, amounts,
     * statuses), and the right panel holds the event donut, the chart rows and the status donut,
     * each in a three-column grid.
     */
    public void buildSummaryPanels() {
        Widgets.clear(content);
        Composite leftPanel = Widgets.createComposite(content, 3);
        leftPanel.setBackground(ColorName.LIGHTGRAY.getColor());
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        leftPanel.setLayoutData(gd);
        String[] columns = DataSet.getColumns();
        leftPanel.setLayout(Widgets.createGridLayout(3, 5, 5, 5, 5, true));
        Composite rightPanel = Widgets.createPanel(content, 3);
        gd = new GridData(GridData.FILL_BOTH);
        rightPanel.setLayoutData(gd);
        rightPanel.setBackground(ColorName.LIGHTGRAY.getColor());
        rightPanel.setLayout(Widgets.createGridLayout(3, 5, 5, 5, 5, true));
        GroupBox quantities = new GroupBox(leftPanel, strings[23], 1);
        GroupBox sums = new GroupBox(leftPanel, strings[30], 1);
        GroupBox status = new GroupBox(leftPanel, strings[52], 1);
        GroupBox eventPie = new GroupBox(rightPanel, strings[74], 1);
        GroupBox chart = new GroupBox(rightPanel, strings[34], 1);
        GroupBox statusPie = new GroupBox(rightPanel, strings[13], 1);
        fillCountRows(quantities.panel);
        fillAmountRows(sums.panel);
        fillStatusRows(status.panel);
        showEventDonut(eventPie.panel);
        fillChartRows(chart.panel);
        showStatusDonut(statusPie.panel);
        // The value is 1 on a tablet and 3 otherwise; the chart panel gets two more, so 3 or 5.
        int n = SessionState.getInstance().isTablet() ? 1 : 3;
        Widgets.resize(quantities.panel, n);
        Widgets.resize(sums.panel, n);
        Widgets.resize(status.panel, n);
        Widgets.resize(chart.panel, n + 2);
        // Relayout is forced because the children were replaced after the last layout.
        content.layout(true);
        if (columns == null) {
            ResultDialog.setContextId("");
        }
    }

    private void startRefreshThread() {
        new RefreshThread(this, strings[9], REFRESH_INTERVAL, REFRESH_INTERVAL).start();
    }

    /**
     * Returns 0 when the details report the checked key as empty, and otherwise the integer read
     * from the details.
     */
    private Integer readFirstCount(Context context) throws AppException {
        TObject details = context.getDetails();
        return details.isEmptyValue(strings[55]) ? 0 : details.getInt(strings[25]);
    }

    private Integer readQuantity(Context context) {
        // Looks up the session store by the context id; a missing entry counts as 0.
        TObject entry = Startup.sessionStore.find(context.getId(), 11);
        return entry.isEmpty() ? 0 : entry.getInt(strings[69]);
    }

    /**
     * Finds the entry in results whose key field equals field and returns its amount, or 0 when no
     * entry matches, so an absent category adds nothing to a total.
     */
    private Double sumFieldOf(TResult results, String field) {
        TObject match = results.searchObj(strings[1], field);
        return match.isEmpty() ? 0 : match.getDouble(strings[51]);
    }

    void loadData() {
        mainResults.clearRows();
        String[] columns = DataSet.getColumns();
        secondaryResults.clearRows();
        thirdResults.clearRows();
        firstCount = 0;
        secondCount = 0;
        firstTotal = 0;
        secondTotal = 0;
        grossTotal = 0d;
        discountTotal = 0d;
        netTotal = 0d;
        taxTotal = 0d;
        paidTotal = 0d;
        dueTotal = 0d;
        incomeTotal = 0d;
        expenseTotal = 0d;
        feeTotal = 0d;
        chargeTotal = 0d;
        riskTotal = 0d;
        exposureTotal = 0d;
        refundTotal = 0d;
        balanceTotal = 0d;
        cancelledCount = 0;
        openCount = 0;
        closedCount = 0;
        rateTotal = 0d;
        // Keeps only rows whose flag is true. overdueCount is the number kept, and pendingCount
        // counts the kept rows whose second flag is false. For example, 5 kept rows with 2 of them
        // false give 5 and 2.
        rows = Startup.pendingOps.clone();
        rows.removeWhere(r1 -> !r1.getBool(strings[7]));
        overdueCount = rows.size();
        pendingCount = rows.stream2().filter(row -> !row.getBool(strings[62])).count();
        for (TObject row : rows) {
            // Only rows with both flags set add to the totals, but every kept row still counts in
            // overdueCount and pendingCount.
            if (row.getBool(strings[79]) && row.getBool(strings[48])) {
                // Paid and due amounts come from the first entry of the row's result, and each is
                // added only when its check field is filled.
                TObject result = row.getResult(strings[35]).first();
                if (!result.isEmpty()) {
                    if (!result.isEmptyValue(strings[61])) {
                        paidTotal += result.getDouble(strings[12]);
                    }
                    if (!result.isEmptyValue(strings[44])) {
                        dueTotal += result.getDouble(strings[80]);
                    }
                }
                // An AppException anywhere in this block drops the rest of that row's
                // contributions, but sums already added for the row stay. For example, if getRisk
                // throws, the counts and map sums already added remain.
                try {
                    Context context = new Context(row);
                    mainResults.append(context.getMainRows(true));
                    secondaryResults.append(context.getEventRows(true));
                    // The row's stored value is used when present; otherwise the value is asked
                    // from the context.
                    firstCount += row.isEmptyValue(strings[88]) ? context.getFirstCount() : row.getInt(strings[26]);
                    secondCount += row.isEmptyValue(strings[81]) ? context.getSecondCount() : row.getInt(strings[58]);
                    firstTotal += readFirstCount(context);
                    secondTotal += readQuantity(context);
                    TResult map = row.getResult(strings[5]);
                    // Income and expense each add two categories from the same result map.
                    if (!map.isEmpty2()) {
                        grossTotal += sumFieldOf(map, strings[36]);
                        discountTotal += sumFieldOf(map, strings[49]);
                        netTotal += sumFieldOf(map, strings[84]);
                        taxTotal += sumFieldOf(map, strings[46]);
                        incomeTotal += sumFieldOf(map, strings[72]) +
                                sumFieldOf(map, strings[56]);
                        expenseTotal += sumFieldOf(map, strings[78]) +
                                sumFieldOf(map, strings[87]);
                    }
                    // When the row lacks this field, fee and charge are taken from the context's
                    // charges, each guarded by a field of the row.
                    boolean fromCharges = row.isEmptyValue(strings[57]);
                    if (fromCharges) {
                        TObject charges = context.getCharges();
                        if (!row.isEmptyValue(strings[41]))
                            feeTotal += charges.getLong(strings[41]);
                        if (!row.isEmptyValue(strings[67]))
                            chargeTotal += charges.getLong(strings[39]);
                    }
                    if (!fromCharges || columns == null) {
                        feeTotal += row.getLong(strings[41]);
                        chargeTotal += row.getLong(strings[39]);
                    }
                    riskTotal += context.getRisk();
                    exposureTotal += context.getExposure();
                    refundTotal += context.getRefund();
                    // A failure here is ignored on its own, so the open and closed counts and the
                    // later sums are still added for the row.
                    try {
                        cancelledCount += context.getCancelledCount(true);
                    } catch (NumberFormatException | AppException ignored) {
                    }
                    openCount += context.getOpenCount();
                    closedCount += context.getClosedCount();
                    thirdResults.append(context.getStatusRows());
                    rateTotal += row.getDouble(strings[82]);
                    TObject balance = context.getBalanceInfo();
                    // The balance is added only when the info exists and its check field is
                    // filled.
                    if (!balance.isEmpty() && !balance.isEmptyValue(strings[31])) {
                        balanceTotal += balance.getDouble(strings[51]);
                    }
                } catch (AppException ignored) {
                }
            }
            if (columns == null) break;
        }
    }

    private void fillCountRows(Composite parent) {
        Composite body = Widgets.createComposite(parent, 2);
        // The five counts appear as plain numbers; the two quantity totals go through
        // Startup.numberFormat.
        GroupBox.addRow(body, strings[47], String.valueOf(firstCount));
        GroupBox.addRow(body, strings[37], String.valueOf(secondCount));
        GroupBox.addRow(body, strings[24], Startup.numberFormat.format(firstTotal));
        GroupBox.addRow(body, strings[76], Startup.numberFormat.format(secondTotal));
        GroupBox.addRow(body, strings[73], String.valueOf(openCount));
        GroupBox.addRow(body, strings[66], String.valueOf(closedCount));
        GroupBox.addRow(body, strings[22], String.valueOf(cancelledCount));
    }

    private void fillAmountRows(Composite parent) {
        Composite body = Widgets.createComposite(parent, 2);
        GroupBox.addRow(body, strings[10], String.valueOf(overdueCount));
        // A fixed label is shown when nothing is pending, and the count plus a suffix when
        // something is. An empty value overrides both when no rows were kept at all. For example,
        // 4 kept rows with 1 pending show the count text in red; with 0 pending the fixed label
        // shows in dark green.
        String value = strings[3];
        if (pendingCount > 0) {
            value = pendingCount + strings[43];
        }
        if (overdueCount == 0) {
            value = "";
        }
        LabelField pendingRow = GroupBox.addRow(body, strings[54], value);
        Color color = pendingCount > 0 ? ColorName.RED.getColor() : ColorName.DARKGREEN.getColor();
        pendingRow.getValueText().setForeground(color);
        // Amounts are formatted in MB; exposure, refund and balance show a fixed label instead
        // when their total is exactly zero.
        GroupBox.addRow(body, strings[38], FormatUtil.formatSize(riskTotal, FormatUtil.MB).trim());
        String line = strings[77];
        String arg = exposureTotal == 0 ? strings[68] : FormatUtil.formatSize(exposureTotal, FormatUtil.MB).trim();
        GroupBox.addRow(body, line, arg);
        GroupBox.addRow(body, strings[92], refundTotal == 0 ?
                strings[15] : FormatUtil.formatSize(refundTotal, FormatUtil.MB).trim());
        GroupBox.addRow(body, strings[14], balanceTotal == 0 ?
                strings[15] : FormatUtil.formatSize(balanceTotal, FormatUtil.MB).trim());
        GroupBox.addRow(body, strings[64], FormatUtil.formatSize(feeTotal, FormatUtil.MB).trim());
        GroupBox.addRow(body, strings[83], FormatUtil.formatSize(chargeTotal, FormatUtil.MB).trim());
    }

    private void fillStatusRows(Composite parent) {
        Composite body = Widgets.createComposite(parent, 2);
        // Insertion order fixes the order of the three rows.
        LinkedHashMap<String, Long> map = new LinkedHashMap<>();
        map.put(strings[65], (long) 0);
        String[] columns = DataSet.getColumns();
        map.put(strings[16], (long) 0);
        map.put(strings[4], (long) 0);
        // Map.replace only updates a key already present, so a status total reaches the table only
        // when its target key is one of the three put above.
        List<String> list = thirdResults.getDistinctValues(strings[53]);
        for (String status : list) {
            // Sums the integer field over all status rows whose status field equals this status;
            // for example, matching rows with 3 and 4 give 7.
            long total = thirdResults.stream2().filter(r1 ->
                    r1.valueEqualsAny(strings[63], new String[]{status})).
                    mapToInt(r1 -> r1.getInt(strings[50])).sum();
            if (status.equalsIgnoreCase(strings[2]))
                map.replace(strings[75], total);
            if (status.equalsIgnoreCase(strings[8]))
                map.replace(strings[21], total);
            if (status.equalsIgnoreCase(strings[0]))
                map.replace(strings[60], total);
            if (columns == null) break;
        }
        for (Map.Entry<String, Long> rec : map.entrySet()) {
            GroupBox.addRow(body, rec.getKey(), String.valueOf(rec.getValue()));
            if (columns == null) break;
        }
        // The rate total is rounded and shown in TB, and a tooltip is set on its label.
        GroupBox.addRow(body, strings[11], FormatUtil.formatSizeRounded(rateTotal,
                FormatUtil.TB)).getLabel().setToolTipText(strings[70]);
    }

    /**
     * Stacks centred counter boxes: income, then gross and discount side by side, expense, then
     * net and tax side by side, and finally a progress card of paid against due.
     */
    private void fillChartRows(Composite parent) {
        Composite container = Widgets.createComposite(parent, 1);
        container.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
        Composite row1 = Widgets.createComposite(container, 2);
        row1.setLayoutData(new GridData(SWT.CENTER, 0, true, false));
        new CounterBox(row1, strings[91]).emphasize();
        new CounterBox(row1, FormatUtil.formatSize(incomeTotal, FormatUtil.B));

        Composite row2 = Widgets.createComposite(container, 2);
        row2.setLayoutData(new GridData(SWT.CENTER, 0, true, false));
        row2.setLayout(Widgets.createGridLayout(2, 0, 0, 100, 0, true));
        new CounterBox(row2, strings[20]).emphasize().getControl().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
        new CounterBox(row2, strings[45]).emphasize().getControl().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
        new CounterBox(row2, FormatUtil.formatSize(grossTotal, FormatUtil.B)).getControl().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
        new CounterBox(row2, FormatUtil.formatSize(discountTotal, FormatUtil.B)).getControl().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

        Widgets.addSpacer(container, 1, 40);
        Composite row3 = Widgets.createComposite(container, 2);
        row3.setLayoutData(new GridData(SWT.CENTER, 0, true, false));
        new CounterBox(row3, strings[86]).emphasize();
        new CounterBox(row3, FormatUtil.formatSize(expenseTotal, FormatUtil.B));

        Composite row4 = Widgets.createComposite(container, 2);
        row4.setLayoutData(new GridData(SWT.CENTER, 0, true, false));
        row4.setLayout(Widgets.createGridLayout(2, 0, 0, 100, 0, true));
        new CounterBox(row4, strings[18]).emphasize();
        new CounterBox(row4, strings[59]).emphasize();
        new CounterBox(row4, FormatUtil.formatSize(netTotal, FormatUtil.B)).getControl().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
        new CounterBox(row4, FormatUtil.formatSize(taxTotal, FormatUtil.B)).getControl().setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

        Widgets.addSpacer(container, 1, 40);

        Composite row5 = Widgets.createComposite(container, 1);
        row5.setLayoutData(new GridData(SWT.CENTER, 0, true, false));
        new CounterBox(row5, strings[29]).emphasize();

        Double percentage;
        // Paid as a percentage of due, and 0 unless due is positive, which avoids dividing by
        // zero. For example, paid 30 and due 120 give 25.
        percentage = dueTotal > 0 ? (paidTotal * 100) / dueTotal : 0;

        // Paid is formatted from its string form with formatSizeText, while due uses formatSize.
        String paid = FormatUtil.formatSizeText(Double.toString(paidTotal), FormatUtil.B);
        String due = FormatUtil.formatSize(dueTotal, FormatUtil.B);

        ItemCard ic = new ItemCard(container, "", percentage, paid +
                strings[17] + due, false);
        ic.setMode(1);
        ic.render();
        Widgets.addFiller(container, 20, 1);
    }

    // pie chart over completed, missed and failed events
    protected void showEventDonut(Composite composite) {
        String[] columns = DataSet.getColumns();
        ApexDonut donut = new ApexDonut(composite);
        // Slice colours are keyed by upper-cased event name; a name not among these three keys
        // gets whatever map.get returns for a missing key, which is null.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(strings[28], EventColor.EVENT_COMPLETED.getColor());
        map.put(strings[6], EventColor.EVENT_MISSED.getColor());
        map.put(strings[71], EventColor.EVENT_FAILED.getColor());
        List<String> list = secondaryResults.getDistinctValues(strings[85]);
        for (String name : list) {
            try {
                // Each distinct event name becomes one slice whose value is the summed count field
                // of its rows; an exception skips only that slice.
                long value = secondaryResults.stream2().filter(row ->
                        row.valueEqualsAny(strings[89], new String[]{name})).
                        mapToInt(row -> row.getInt(strings[33])).sum();
                donut.getJson().addItem(name, value, map.get(name.toUpperCase()));
            } catch (Exception ignored) {
            }
            if (columns == null) break;
        }
        donut.show();
    }

    // pie chart splitting the main rows by a boolean field
    protected void showStatusDonut(Composite composite) {
        ApexDonut chart = new ApexDonut(composite);
        int size = mainResults.size();
        // Slices are added only when there are main rows. The flag-true count forms one slice and
        // the rest form the other, so 10 rows with 7 true give 7 and 3. With no rows, the chart is
        // shown empty.
        if (size > 0) {
            long active = mainResults.stream2().filter(row ->
                    row.getBool(strings[19])).count();
            chart.getJson().addItem(strings[40], active, strings[90]);
            chart.getJson().addItem(strings[93], size - active, strings[32]);
        }
        chart.getJson().showLabel(true);
        chart.show();
    }
}
