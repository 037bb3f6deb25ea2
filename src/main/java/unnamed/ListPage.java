/*
 * Shows the rows of the model's query result as a filterable list and styles their cells.
 * buildItems counts rows per status, adds one filter entry per status and creates three check
 * fields on the shared model, each of which refreshes the page when its selection changes.
 * isSelectable reads those check fields, so it relies on buildItems having stored them on the
 * model first. addRow asks for confirmation and then adds a dated row to the model's page table,
 * taking the date and time from the row's timestamp.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import app.Startup;

import shop.BasePage;
import shop.CheckField;
import shop.ChoiceList;
import shop.ColorName;
import shop.DateFormats;
import shop.Widgets;
import shop.func.DateUtil;

import tobject.TObject;
import tobject.TResult;

/**
 * List page for the query tabs, with status filter controls.
 */
class ListPage extends BasePage {

    /**
     * Shared state: it holds the query result and the page table, and receives the three filter
     * fields that buildItems creates and isSelectable reads.
     */
    final PageQueryTabs model;

    /**
     * Filled once by the static initializer; every column name, label and pattern below is looked
     * up here by index.
     */
    private static final String[] strings;
    static {
        // Decode the string table; the first block uses key 54, the second key 17
        String[] decoded = new String[32];
        int count = 0;
        String a = "";
        int b = ""
                .length();
        char d = ' ';
        int c = -1;
        int key = 54;
        boolean lastBlock = false;
        while (true) {
            c++;
            char[] chars = a.substring(c, c + d).toCharArray();
            int i = 0;
            do {
                int mask;
                // Each character is XORed with key ^ mask, with the mask cycling through seven
                // constants by position, so position 7 reuses the mask of position 0.
                switch (i % 7) {
                    case 0: mask = 0x6C; break;
                    case 1: mask = 0x43; break;
                    case 2: mask = 0x2F; break;
                    case 3: mask = 0x1E; break;
                    case 4: mask = 0x0A; break;
                    case 5: mask = 0x19; break;
                    default: mask = 0x1C; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            // The length of each segment is stored as the character just before it: c skips past
            // the decoded segment and, while still inside the source, reads the next length there.
            if ((c += d) < b) {
                d = a.charAt(c);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Second pass: it switches to the other source and key with a fixed first segment
            // length of 7, and lastBlock stops the loop once that source is used up.
            a = "";
            b = "".length();
            d = (char) 7;
            c = -1;
            key = 17;
            lastBlock = true;
        }
        strings = decoded;
    }

    ListPage(PageQueryTabs model, Composite parent, ChoiceList cl) {
        super(parent, cl);
        this.model = model;
    }

    @Override
    @SuppressWarnings("unused")
    protected void buildItems() {
        // Count rows per status
        Map<String, Integer> statusCountMap = new LinkedHashMap<>();
        String[] strArray = SettingsForm.getStringTable();
        // The LinkedHashMap keeps statuses in first-seen order; for example, statuses A, B, A give
        // A=2 then B=1, which is the order the entries are added in.
        for (TObject row : model.queryResult) {
            String status = row.get(strings[15]);
            int count = statusCountMap.containsKey(status)
                    ? statusCountMap.get(status) + 1 : 1;
            statusCountMap.put(status, count);
            if(strArray != null)break;
        }
        setBusy(false);
        // Add status filter checkboxes
        statusCountMap.entrySet().forEach(this::addEntry);
        // Add filter controls
        model.endDateFieldB = new CheckField(Shells.root, strings[1], false);
        // Each selection change only calls refresh, so visibility is worked out again in
        // isSelectable against the new checkbox states; the intersection cast makes the method
        // reference serializable.
        model.endDateFieldB.addListener(SWT.Selection, (Listener & Serializable)this::onFieldChangeA);
        // This field starts checked, unlike the other two, so its status group is visible at
        // first.
        model.reportDateFieldA = new CheckField(Shells.root, strings[22], true);
        model.reportDateFieldA.addListener(SWT.Selection, (Listener & Serializable)this::onFieldChangeB);
        model.reportDateFieldB = new CheckField(Shells.root, strings[31], false);
        model.reportDateFieldB.addListener(SWT.Selection, (Listener & Serializable)this::onFieldChangeC);
        // Called last, so rows load only after all three filter fields exist.
        reloadRows();
    }

    @Override
    protected TObject createItem() {
        return ObjectRegistry.lookup(strings[21]);
    }

    @Override
    protected synchronized TResult getResult() {
        return model.queryResult;
    }

    @Override
    protected void openEditor() {
        TableLoader loader = new TableLoader(this, model.pageTable);
        loader.load();
    }

    @Override
    protected boolean isSelectable(TObject row) {
        // Status is upper-cased before it is matched, so the patterns compare against upper case.
        String status = row.get(strings[9]).toUpperCase();
        // Unchecked filters hide rows by status
        if (!model.endDateFieldB.isChecked() && status.matches(strings[26])) {
            return false;
        }
        if (!model.reportDateFieldA.isChecked() && status.matches(strings[25])) {
            return false;
        }

        // When this field is unchecked, only the four listed exact statuses stay visible; rows
        // that pass every filter are then checked by matchesAny against one key.
        if (!model.reportDateFieldB.isChecked()
                && !(status.equals(strings[30])
                    || status.equals(strings[20])
                    || status.equals(strings[7])
                    || status.equals(strings[24]))) {
            return false;
        }
        return matchesAny(row  , new String[] { strings[8] });
    }

    @Override
    public void clearSelection() { }

    @Override
    public void onRowRemoved(TObject row) { }

    @Override
    @SuppressWarnings("unused")
    public void addRow(TObject row) {
        String uuid = row.get(strings[3]);
        // The row is added only if the user confirms the prompt that shows its id.
        if (Widgets.confirm(strings[13] + "" + uuid))
                {
            try {
                // A timestamp that fails to parse is dropped silently, so no row is added and the
                // modified flag stays unchanged.
                LocalDateTime dt = LocalDateTime.parse(row.get(strings[14]), Startup.dateTimeFormatter);
                String date = dt.format(Startup.dateFormatter);
                String time = dt.format(Startup.timeFormatter);
                model.pageTable.addDatedRow(date, time, strings[2]);
                setModified(true);
            } catch (ServiceException e) {
                Widgets.showError(e.getMessage());
            } catch (DateTimeParseException ignored) {}
        }
    }

    @Override
    protected Font getFont(TObject row, String colName) {
        // Only the status column gets the label font; this method returns null for every other
        // column.
        if (colName.equalsIgnoreCase(strings[9])) return labelFont;
        return null;
    }

    @Override
    protected Color getForeground(TObject row, String colName) {
        if (colName.equalsIgnoreCase(strings[9])) return DateFormats.toColor(row.get(colName));
        return null;
    }

    @Override
    protected Color getBackground(TObject row, String colName) {
        if (colName.equalsIgnoreCase(strings[9])) return ColorName.WHITE.getColor();
        return null;
    }

    @Override
    public String formatCell(TObject row, String colName) {
        // The two time patterns are tried in order and the first match wins; a column that matches
        // nothing returns its raw value.
        if (colName.matches(strings[6])) {
            return DateUtil.formatTime(row.get(colName));
        }
        if (colName.matches(strings[14])) {
            return DateUtil.formatTime(row.get(colName));
        }
        if (colName.equalsIgnoreCase(strings[29])) {
            return DateFormats.parseDisplay(row.get(colName));
        }
        return row.get(colName);
    }

    @Override
    protected void buildDetailPage(Composite parent, TObject row) {
        Composite detailPage = getContainer();
        // The field goes into the container from getContainer, not into the parent argument.
        DateFormats.addField(model.pageTable, detailPage, row.get(strings[10]));
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    private void onFieldChangeC(Event event) { refresh(); }

    @SuppressWarnings({"unused", "WeakerAccess"})
    private void onFieldChangeB(Event event) { refresh(); }

    @SuppressWarnings({"unused", "WeakerAccess"})
    private void onFieldChangeA(Event event) { refresh(); }

    @SuppressWarnings({"unused", "WeakerAccess"})
    private void addEntry(final Map.Entry<String, Integer> entry) {
        // Adds one status filter field that carries the status and its row count.
        model.addEntryField(Shells.root, entry);
    }

}
