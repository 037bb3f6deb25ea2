/*
 * Builds a report view where a top selector switches between five item types, each showing a row
 * of controls and a chart. The constructor loads every type's items once for the id read from
 * config and builds the five selector entries. createContent then lays out the selector, a left
 * control area and a right chart area, and opens type one. Each show method fills the left area
 * with an item combo, two date pickers and a button, and builds a PageSizeChart in the right area
 * from that type's stored results; the button rebuilds the chart with the current combo value.
 * Switching types clears both areas before the new one is built.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.ComboField;
import shop.DatePicker;
import shop.Widgets;
import shop.Widgets;

import app.Startup;

import tobject.TObject;
import tobject.TResult;

public class ReportTabs2 {

    /**
     * Settings object; only its int under strings[11] is read, as the id for loading items.
     */
    final TObject config;

    /**
     * Type selector; its zero-based index plus one gives the type number, 1 to 5, to show.
     */
    private ComboField selector;

    /**
     * Five entries, one per type, in the order the selector indexes them.
     */
    private final TResult filters = new TResult();
    /**
     * Each name list starts with the strings[1] entry, followed by one name per loaded item, so a
     * name's index is one more than the matching item's index in that type's results.
     */
    private final ArrayList<String> typeOneNames = new ArrayList<>();
    private final ArrayList<String> typeTwoNames = new ArrayList<>();
    private final ArrayList<String> typeThreeNames = new ArrayList<>();
    private final ArrayList<String> typeFourNames = new ArrayList<>();
    private final ArrayList<String> typeFiveNames = new ArrayList<>();
    /**
     * Items per type in the order findItems returns them, passed whole to every PageSizeChart for
     * that type.
     */
    private final TResult typeThreeResults = new TResult();
    private final TResult typeOneResults = new TResult();
    private final TResult typeTwoResults = new TResult();
    private final TResult typeFourResults = new TResult();
    private final TResult typeFiveResults = new TResult();
    /**
     * Both are rebuilt on each type switch: leftPanel holds the current type's controls and
     * rightPanel holds its chart panel.
     */
    private Composite rightPanel;
    private Composite leftPanel;


    /**
     * Passed to setSize of every item combo.
     */
    private final int listHeight = 180;
    private static final String[] strings = decodeStrings();

    // Two encoded sources of length-prefixed parts; each char is XOR-ed with the source key and a position mask.
    private static String[] decodeStrings() {
        // Sized for the parts of both sources together, since count is not reset between them.
        String[] ss = new String[38];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int partLength = 93;
        int key = 30;
        boolean lastSource = false;
        int index = -1;

        while (true) {
            index++;
            char[] cs = source.substring(index, index + partLength).toCharArray();
            int i = 0;
            do {
                int xor = switch (i % 7) {
                    case 0 -> 90;
                    case 1 -> 81;
                    case 2 -> 26;
                    case 3 -> 59;
                    case 4 -> 45;
                    case 5 -> 9;
                    default -> 40;
                };
                cs[i] = (char) (cs[i] ^ (key ^ xor));
                i++;
            } while (i < cs.length);
            ss[count++] = new String(cs).intern();

            index += partLength;
            if (index < sourceLength) {
                // The char after each part holds the next part's length.
                partLength = source.charAt(index);
            } else if (lastSource) {
                return ss;
            } else {
                // Switches to the second source with its own first-part length and key; when it
                // runs out too, the array is returned.
                source = "";
                sourceLength = source.length();
                partLength = 34;
                key = 46;
                lastSource = true;
                index = -1;
            }
        }
    }

    public ReportTabs2(TObject config) {
        String filter = TrendChartPanel.getFilter();
        this.config = config;
        // Items must be loaded before any show method runs, because the combos and charts read the
        // lists filled here.
        loadItems(config.getInt(strings[11]));
        // The first entry uses different keys from the other four; together they give the selector
        // one row per type, types 1 to 5 in order.
        filters.add(new TObject().put(strings[28],"").put(strings[21],strings[16]));
        filters.add(new TObject().put(strings[31],"").put(strings[24],strings[6]));
        filters.add(new TObject().put(strings[31],"").put(strings[24],strings[20]));
        filters.add(new TObject().put(strings[31],"").put(strings[24],strings[19]));
        filters.add(new TObject().put(strings[31],"").put(strings[24],strings[7]));
        if (filter != null) {
            Widgets.showStatus("");
        }
    }

    /**
     * Fills the five name lists and result lists from findItems with kinds 3, 1, 2, 4 and 5. The
     * name lists are cleared first and given the leading strings[1] entry, while the result lists
     * are only appended to; in this class it is called only from the constructor.
     */
    private void loadItems(Integer id) {
        typeThreeNames.clear();
        String filter = TrendChartPanel.getFilter();
        typeThreeNames.add(strings[1]);
        typeOneNames.clear();
        typeOneNames.add(strings[1]);
        typeTwoNames.clear();
        typeTwoNames.add(strings[1]);
        typeFourNames.clear();
        typeFourNames.add(strings[1]);
        typeFiveNames.clear();
        typeFiveNames.add(strings[1]);

        for (TObject item : Startup.sessionStore.findItems(id, 3)) {
            // Type three names come from the field under strings[29]; the other types use
            // strings[4].
            typeThreeNames.add(item.get(strings[29]));
            typeThreeResults.add(item);
            // When TrendChartPanel.getFilter returns non-null, each loop keeps only the first item
            // of its kind.
            if (filter != null) {
                break;
            }

        }
        for (TObject item : Startup.sessionStore.findItems(id, 1)) {

            typeOneNames.add(item.get(strings[4]));
            typeOneResults.add(item);

            if (filter != null) {
                break;
            }
        }
        for (TObject item : Startup.sessionStore.findItems(id, 2)) {
            typeTwoNames.add(item.get(strings[4]));
            typeTwoResults.add(item);
            if (filter != null) {
                break;
            }
        }
        for (TObject item : Startup.sessionStore.findItems(id, 4)) {
            typeFourNames.add(item.get(strings[4]));
            typeFourResults.add(item);
            if (filter != null) {
                break;
            }
        }
        for (TObject item : Startup.sessionStore.findItems(id, 5)) {
            typeFiveNames.add(item.get(strings[4]));
            typeFiveResults.add(item);
            if (filter != null) {
                break;
            }
        }

    }

    public void createContent(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 1);

        Composite topPanel = Widgets.createGrid(panel, 3);
        topPanel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

        // Selector entries come from filters, so its index order matches the filter rows added in
        // the constructor.
        selector = new ComboField(topPanel, strings[8], filters);
        // leftPanel sits in topPanel beside the selector, and rightPanel sits below it in panel
        // and fills the remaining space.
        leftPanel = Widgets.createGrid(topPanel, 1);
        leftPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        rightPanel = Widgets.createGrid(panel, 1);
        rightPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

        selector.addListener(SWT.Selection, (Listener & Serializable) event -> {
            // Both areas are emptied before building, so only the newly chosen type's controls and
            // chart remain.
            Widgets.clear(rightPanel);
            Widgets.clear(leftPanel);
            int selectedId = selector.getSelectedIndex() + 1;
            if (selectedId == 1) {
               showTypeOne();
            }
            if (selectedId == 2) {
                showTypeTwo();
            }
            if (selectedId == 3) {
                showTypeThree();
            }
            if (selectedId == 4) {
                showTypeFour();
            }
            if (selectedId == 5) {
                showTypeFive();
            }
            // Layout has to run again because the children were replaced after the areas were
            // first laid out.
            rightPanel.layout(true);
            leftPanel.layout(true);
        });
        // Show first tab
        showTypeOne();
    }

    private void showTypeThree() {
        // Seven-column grid that holds the combo, the two date pickers and the button.
        Composite top = Widgets.createGrid(leftPanel, 7);
        top.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // The default strings[1] matches the leading name entry; unlike the other types, type
        // three never preselects an item.
        ComboField combo = new ComboField(top,strings[32],typeThreeNames,strings[1]);
        combo.setSize(listHeight);
        Composite chartPanel = Widgets.createPanel(rightPanel,1);
        // Type three covers the last 14 days by default.
        DatePicker fromDate = new DatePicker(top,strings[10], LocalDate.now().minusDays(14));
        DatePicker toDate = new DatePicker(top,strings[3], LocalDate.now());
        Widgets.createButton(top).addListener(SWT.Selection, (Listener & Serializable) event -> {
            Widgets.clear(chartPanel);
           // The combo value is read at click time, so the rebuilt chart uses the current choice;
           // the pickers themselves are passed rather than their dates.
           new PageSizeChart(this,chartPanel,3,typeThreeResults,fromDate,toDate,combo.getValue());
           chartPanel.layout();
        });
        // The first chart is built at once with the combo's default value.
        new PageSizeChart(this,chartPanel,3,typeThreeResults,fromDate,toDate,combo.getValue());
    }
    private void showTypeOne() {
        Composite top = Widgets.createGrid(leftPanel, 7);
        top.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        ComboField combo = new ComboField(top,strings[32],typeOneNames,strings[1]);
        combo.setSize(listHeight);
        // The dropdown shows up to 15 rows; with more than 15 names, index 1 (the first loaded
        // item after the leading entry) is preselected. With 20 names, for example, the combo
        // opens on the first item instead of strings[1].
        combo.getCombo().setVisibleItemCount(15);
        if (typeOneNames.size() > 15) {
            combo.select(1);
        }
        // Type one defaults to the range from yesterday to today.
        DatePicker fromDate = new DatePicker(top,strings[10],LocalDate.now().minusDays(1));
        DatePicker toDate = new DatePicker(top,strings[3],LocalDate.now());
        Composite chartPanel = Widgets.createPanel(rightPanel,1);
        Widgets.createButton(top).addListener(SWT.Selection, (Listener & Serializable) event -> {
            Widgets.clear(chartPanel);
            new PageSizeChart(this,chartPanel,1,typeOneResults,fromDate,toDate,combo.getValue());
            chartPanel.layout();
        });
        new PageSizeChart(this,chartPanel,1,typeOneResults,fromDate,toDate,combo.getValue());
    }
    private void showTypeTwo() {
        Composite top = Widgets.createGrid(leftPanel, 7);
        top.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Type two uses its own strings for the combo default and for the date picker labels.
        ComboField combo = new ComboField(top,strings[9],typeTwoNames,strings[30]);
        combo.setSize(listHeight);
        combo.getCombo().setVisibleItemCount(15);
        if (typeTwoNames.size() > 15) {
            combo.select(1);
        }
        DatePicker fromDate = new DatePicker(top,strings[35],LocalDate.now().minusDays(1));
        DatePicker toDate = new DatePicker(top,strings[27],LocalDate.now());
        Composite chartPanel = Widgets.createPanel(rightPanel,1);
        Widgets.createButton(top).addListener(SWT.Selection, (Listener & Serializable) event -> {
            Widgets.clear(chartPanel);
            new PageSizeChart(this,chartPanel,2, typeTwoResults,fromDate,toDate,combo.getValue());
            chartPanel.layout();
        });
        new PageSizeChart(this,chartPanel,2, typeTwoResults,fromDate,toDate,combo.getValue());
    }
    private void showTypeFour() {
        Composite top = Widgets.createGrid(leftPanel, 7);
        top.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        ComboField combo = new ComboField(top,strings[32],typeFourNames,strings[1]);
        combo.setSize(listHeight);
        combo.getCombo().setVisibleItemCount(15);
        if (typeFourNames.size() > 15) {
            combo.select(1);
        }
        // Types four and five both default to the last 10 days.
        DatePicker fromDate = new DatePicker(top,strings[10],LocalDate.now().minusDays(10));
        DatePicker toDate = new DatePicker(top,strings[3],LocalDate.now());
        Composite chartPanel = Widgets.createPanel(rightPanel,1);
        Widgets.createButton(top).addListener(SWT.Selection, (Listener & Serializable) event -> {
            Widgets.clear(chartPanel);
            new PageSizeChart(this,chartPanel,4, typeFourResults,fromDate,toDate,combo.getValue());
            chartPanel.layout();
        });
        new PageSizeChart(this,chartPanel,4, typeFourResults,fromDate,toDate,combo.getValue());
    }
    private void showTypeFive() {
        Composite top = Widgets.createGrid(leftPanel, 7);
        top.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        ComboField combo = new ComboField(top,strings[32],typeFiveNames,strings[1]);
        combo.setSize(listHeight);
        combo.getCombo().setVisibleItemCount(15);
        if (typeFiveNames.size() > 15) {
            combo.select(1);
        }
        DatePicker fromDate = new DatePicker(top,strings[10],LocalDate.now().minusDays(10));
        DatePicker toDate = new DatePicker(top,strings[3],LocalDate.now());
        Composite chartPanel = Widgets.createPanel(rightPanel,1);
        Widgets.createButton(top).addListener(SWT.Selection, (Listener & Serializable) event -> {
            Widgets.clear(chartPanel);
            // Same rebuild pattern as the other types, with type number 5 and its results.
            new PageSizeChart(this,chartPanel,5, typeFiveResults,fromDate,toDate,combo.getValue());
            chartPanel.layout();
        });
        new PageSizeChart(this,chartPanel,5, typeFiveResults,fromDate,toDate,combo.getValue());
    }

}
