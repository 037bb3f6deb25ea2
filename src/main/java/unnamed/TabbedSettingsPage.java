/*
 * Builds a five-tab settings view around one chosen library: a library list, then library paths,
 * drive paths and two drive lists that all filter the server's cached lists by selectedValue. Each
 * table's init() puts a read-only library combo on the shared filter bar. Picking an entry in any
 * combo runs refreshAll, which moves all five combos to that index, reads the new selectedValue
 * and refreshes every table. A double click in the library list reopens the page through the menu
 * page, carrying the library and tab index that the second constructor reads back. Selecting a row
 * in either drive list builds a detail group below it with an action toolbar and a grid of
 * labelled values. All texts come from the strings table that the static block fills when the
 * class loads.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.ToolBar;

import shop.BasePage;
import shop.CheckField;
import shop.ColorName;
import shop.Holder;
import shop.LabelField;
import shop.TextField;
import shop.DateFormats;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

public class TabbedSettingsPage extends Holder {
    /**
     * The menu page this view came from; saveOption reopens the view through it.
     */
    private final TreeMenuPage context;
    /**
     * The five tables are assigned as buildTabs creates each tab; refreshAll and the toolbar
     * listeners call them, so they must all exist before a combo selection or a toolbar click.
     */
    private BasePage generalTable;
    BasePage networkTable;
    BasePage printerTable;
    BasePage serviceTable;
    BasePage deviceTable;
    /**
     * One library combo per tab, each assigned by that tab's init(); refreshAll dereferences all
     * five of them.
     */
    TextField summaryField;
    CheckField hostField;
    TextField portField;
    CheckField nameField;
    CheckField pathField;
    CheckField userField;
    TextField addressField;
    TextField descriptionField;
    TextField timeoutField;

    final Color oceanColor;
    /**
     * The entries of every library combo, filled from target in the constructor; createGeneralTab
     * preselects a row only for a value in this list.
     */
    final ArrayList<String> allowedValues;
    /**
     * The library that the network, printer, service and device tables filter on; it starts at a
     * default text and is reset by refreshAll.
     */
    String selectedValue;
    final TResult result;
    /**
     * Tab to select once buildTabs has made all five tabs; 0 is the library tab, which also gets
     * keyboard focus.
     */
    private Integer selectedIndex = 0;

    /**
     * allowedValues is created before target fills it, and selectedValue gets its default before
     * the second constructor can replace it.
     */
    public TabbedSettingsPage(TreeMenuPage menuPage) throws ServiceException {
        super(menuPage.session);
        oceanColor = ColorName.OCEAN.toColor();
        allowedValues = new ArrayList<>();
        selectedValue = strings[54];
        context = menuPage;
        result = target.loadResult(true);
        allowedValues.addAll(target.getAllowedValues());
    }

    /**
     * Runs the first constructor, then takes the selected library and tab index from data of the
     * shape saveOption builds, keeping the defaults when the checked keys are absent.
     */
    public TabbedSettingsPage(TreeMenuPage menuPage, TObject connectionData)
            throws ServiceException {
        this(menuPage);
        if (connectionData.hasKey(strings[18])) {
            selectedValue = connectionData.get(strings[58]);
        }
        if (connectionData.hasKey(strings[89])) {
            selectedIndex = connectionData.getInt(strings[93]);
        }
    }

    /**
     * Tabs are added in a fixed order, so selectedIndex maps 0 to library, 1 to network, 2 to
     * printer, 3 to service and 4 to device; for example, an index of 3 opens on the service tab.
     */
    public void buildTabs(Composite parent) {

        TabFolder selectedTab = new TabFolder(parent, SWT.NONE);
        TabItem generalItem = new TabItem(selectedTab, SWT.NONE);
        generalItem.setText(strings[70]);
        generalItem.setControl(createGeneralTab(selectedTab));

        TabItem networkItem = new TabItem(selectedTab, SWT.NONE);
        networkItem.setText(strings[82]);
        networkItem.setControl(createNetworkTab(selectedTab));

        TabItem printerItem = new TabItem(selectedTab, SWT.NONE);
        printerItem.setText(strings[77]);
        printerItem.setControl(createPrinterTab(selectedTab));

        TabItem serviceItem = new TabItem(selectedTab, SWT.NONE);
        serviceItem.setText(strings[16]);
        serviceItem.setControl(createServiceTab(selectedTab));

        TabItem deviceItem = new TabItem(selectedTab, SWT.NONE);
        deviceItem.setText(strings[90]);
        deviceItem.setControl(createDeviceTab(selectedTab));

        // The selection is set only after all five items exist, so any index from 0 to 4 is valid
        // here.
        selectedTab.setSelection(selectedIndex);
        if (selectedIndex == 0)
            generalTable.getTable().setFocus();
    }

    /**
     * Opens a fresh view through the menu page, passing the value and tab index under the keys the
     * second constructor reads.
     */
    void saveOption(String value, int index) {
        context.open(new TObject().put(strings[58], value).put(strings[93], Integer.valueOf(index)));
    }

    /**
     * The index is the position chosen in one combo. Updating all five with it keeps them in step,
     * so picking entry 2 anywhere shows entry 2 on every tab.
     */
    private void refreshAll(int index) {
        timeoutField.update(index);
        descriptionField.update(index);
        addressField.update(index);
        portField.update(index);
        summaryField.update(index);

        // selectedValue must be read before the refreshes below, because every read() except the
        // library list's filters on it.
        selectedValue = addressField.getValue();
        deviceTable.refresh(true);
        serviceTable.refresh(true);
        generalTable.refresh(true);
        printerTable.refresh(true);
        networkTable.refresh(true);
    }

    /**
     * Builds the library list and selects the row whose first column equals selectedValue; a value
     * outside allowedValues leaves the list unselected.
     */
    private Composite createGeneralTab(TabFolder folder) {
        Composite selectedTab = Widgets.createPanel(folder, 1);
        String[] columns = { strings[88], strings[78], strings[28], strings[40], strings[10], strings[2],
                strings[76], strings[21] };
        this.generalTable = new GeneralTable(this, selectedTab, columns);
        if (allowedValues.contains(selectedValue)) {
            generalTable.selectRow(strings[88], selectedValue);
        }
        return selectedTab;
    }

    /**
     * Holds the table of paths to the chosen library, with its column keys in display order.
     */
    private Composite createNetworkTab(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 1);
        String[] columns = { strings[88], strings[14], strings[63], strings[96], strings[95], strings[56] };
        networkTable = new NetworkTable(this, panel, columns);
        return panel;
    }

    /**
     * Builds the detail group for a selected row of the device tab. The row counts as locked when
     * one of its fields matches a fixed value. A locked group gets a title prefix and a disabled
     * toolbar. The details are loaded from target using three of the row's fields. Empty details
     * give a single check action and a blank grid, and anything else gives two actions and eight
     * label rows.
     */
    private void buildToolbarSection(Composite parent, TObject connectionData) throws ServiceException {
        String[] stringTable = SettingsForm.getStringTable();
        boolean locked = connectionData.valueEqualsAny(strings[22], new String[] { strings[51] });
        String titlePrefix = locked ? strings[81] : "";
        Composite section = Widgets.createGroup(parent, titlePrefix + strings[7], 1);
        TObject details = target.loadDetails(connectionData.get(strings[88]),
                connectionData.get(strings[14]), connectionData.get(strings[42]));
        ToolBar toolBar = new ToolBar(section, SWT.FLAT | SWT.WRAP | SWT.RIGHT);
        if (details.isEmpty()) {
            // The intersection cast makes the lambda serializable as well as a Listener.
            Widgets.addToolItem(toolBar, strings[68]).addListener(SWT.Selection, (Listener & Serializable) event -> {
                try {
                    ConnectionCheckAction action = new ConnectionCheckAction(target,
                            connectionData.get(strings[88]), connectionData.get(strings[14]),
                            connectionData.get(strings[42]));
                    // The printer and device tables reload only when the action reports success; a
                    // ServiceException shows its message and nothing reloads.
                    if (action.execute()) {
                        printerTable.reload(true);
                        deviceTable.reload(true);
                    }
                } catch (ServiceException ex) {
                    Widgets.showError(ex.getMessage());
                }
            });
            toolBar.setEnabled(!locked);
            Composite grid = Widgets.createGrid(section, 2);
            // Adds empty label pairs to fill the two-column grid: one pair when getStringTable()
            // returns non-null, eleven pairs otherwise.
            int j = 0;
            while (j < 11) {
                new LabelField(grid, "", "");
                j++;
                if (stringTable != null)
                    break;
            }
            // Returning here keeps the empty-details branch from adding the second toolbar item
            // set and the label rows below.
            return;
        }
        Widgets.addToolItem(toolBar, strings[92]).addListener(SWT.Selection, (Listener & Serializable) event -> {
            try {
                LicenseCheckAction action = new LicenseCheckAction(target, details);
                if (action.execute()) {
                    printerTable.reload(true);
                    deviceTable.reload(true);
                }
            } catch (ServiceException ex) {
                Widgets.showError(ex.getMessage());
            }
        });
        Widgets.addToolItem(toolBar, strings[86]).addListener(SWT.Selection, (Listener & Serializable) event -> {
            // Nothing is saved unless the user confirms, and the tables reload only when
            // saveItem's result reports isOk().
            if (Widgets.confirm(strings[3])) {
                try {
                    if (target.saveItem(connectionData.get(strings[88]),
                            connectionData.get(strings[14]), connectionData.get(strings[42]),
                            strings[100]).isOk()) {
                        printerTable.reload(true);
                        deviceTable.reload(true);
                    }
                } catch (ServiceException ex) {
                    Widgets.showError(ex.getMessage());
                }
            }
        });
        // The toolbar items are added first and then disabled as a whole when the row is locked,
        // so they stay visible but cannot be used.
        toolBar.setEnabled(!locked);
        Composite grid = Widgets.createGrid(section, 2);
        // The first row is emphasized. Each label pairs a field's description from describeValue
        // with the text of a field from details.
        new LabelField(grid, details.describeValue(strings[42]),
                details.get(strings[42])).emphasize();
        new LabelField(grid, details.describeValue(strings[32]),
                details.get(strings[0]));
        new LabelField(grid, details.describeValue(strings[8]),
                details.get(strings[33]) + strings[99]);
        new LabelField(grid, details.describeValue(strings[102]),
                details.get(strings[38]));
        // When that field is empty, the label shows a blank instead of the suffix on its own.
        String valueText = details.isEmptyValue(strings[87]) ? "" : details.get(strings[103]) + strings[1];
        new LabelField(grid, details.describeValue(strings[103]), valueText);
        new LabelField(grid, details.describeValue(strings[11]),
                details.get(strings[85]));
        new LabelField(grid, details.describeValue(strings[46]),
                details.get(strings[48]));
        // Two separate fields are joined by DateFormats.combine into a single displayed value.
        new LabelField(grid, details.describeValue(strings[45]),
                DateFormats.combine(details.get(strings[64]), details.get(strings[95])));
    }

    /**
     * Builds the detail group for a selected row of the service tab, in the same way as
     * buildToolbarSection. Here the lock test uses a different field, the details come from
     * loadItem, and the actions reload the printer and service tables. Empty details again give
     * one check action and a blank grid.
     */
    final void buildDetailSection(Composite parent, TObject connectionData) throws ServiceException {
        String[] stringTable = SettingsForm.getStringTable();
        boolean locked = connectionData.valueEqualsAny(strings[14], new String[] { strings[23] });
        String titlePrefix = locked ? strings[37] : "";
        Composite section = Widgets.createGroup(parent, titlePrefix + strings[24], 1);
        TObject details = target.loadItem(connectionData.get(strings[88]),
                connectionData.get(strings[14]), connectionData.get(strings[42]));
        ToolBar toolBar = new ToolBar(section, SWT.FLAT | SWT.WRAP | SWT.RIGHT);
        if (details.isEmpty()) {
            Widgets.addToolItem(toolBar, strings[71]).addListener(SWT.Selection, (Listener & Serializable) event -> {
                try {
                    ServerCheckAction action = new ServerCheckAction(target,
                            connectionData.get(strings[88]), connectionData.get(strings[14]),
                            connectionData.get(strings[42]));
                    if (action.execute()) {
                        printerTable.reload(true);
                        serviceTable.reload(true);
                    }
                } catch (ServiceException ex) {
                    Widgets.showError(ex.getMessage());
                }
            });
            // As in the other section, a locked row leaves the toolbar visible but disabled.
            toolBar.setEnabled(!locked);
            Composite grid = Widgets.createGrid(section, 2);
            // Placeholder pairs, one or eleven depending on whether getStringTable() returns null,
            // as in buildToolbarSection.
            int j = 0;
            while (j < 11) {
                new LabelField(grid, "", "");
                j++;
                if (stringTable != null)
                    break;
            }
            return;
        }
        Widgets.addToolItem(toolBar, strings[67]).addListener(SWT.Selection, (Listener & Serializable) event -> {
            try {
                ProfileCheckAction action = new ProfileCheckAction(target, details);
                if (action.execute()) {
                    printerTable.reload(true);
                    serviceTable.reload(true);
                }
            } catch (ServiceException ex) {
                Widgets.showError(ex.getMessage());
            }
        });
        Widgets.addToolItem(toolBar, strings[59]).addListener(SWT.Selection, (Listener & Serializable) event -> {
            // The save runs only after confirmation and with a different fixed last argument than
            // the save in buildToolbarSection.
            if (Widgets.confirm(strings[101])) {
                try {
                    if (target.saveItem(connectionData.get(strings[88]),
                            connectionData.get(strings[14]), connectionData.get(strings[42]),
                            strings[36]).isOk()) {
                        printerTable.reload(true);
                        serviceTable.reload(true);
                    }
                } catch (ServiceException ex) {
                    Widgets.showError(ex.getMessage());
                }
            }
        });
        toolBar.setEnabled(!locked);
        Composite grid = Widgets.createGrid(section, 2);
        new LabelField(grid, details.describeValue(strings[42]),
                details.get(strings[42])).emphasize();
        new LabelField(grid, details.describeValue(strings[0]),
                details.get(strings[0]));
        // A fixed fallback text replaces the value when the checked field is the empty string;
        // otherwise the value gets a suffix.
        String valueText = details.get(strings[79]).equals("") ? strings[47]
                : details.get(strings[57]) + strings[1];
        new LabelField(grid, details.describeValue(strings[57]), valueText);
        new LabelField(grid, details.describeValue(strings[29]),
                details.get(strings[34]));
        new LabelField(grid, details.describeValue(strings[74]),
                details.get(strings[12]));
        new LabelField(grid, details.describeValue(strings[20]),
                details.get(strings[80]) + strings[1]);
        new LabelField(grid, details.describeValue(strings[84]),
                details.get(strings[9]) + strings[1]);
        new LabelField(grid, details.describeValue(strings[105]),
                details.get(strings[72]));
        new LabelField(grid, details.describeValue(strings[85]),
                details.get(strings[85]));
        // This row's caption is a fixed text from the table, not a describeValue result.
        new LabelField(grid, strings[69], details.get(strings[52]));
        new LabelField(grid, details.describeValue(strings[48]),
                details.get(strings[48]));
    }

    /**
     * Holds the table of paths to the drives of the chosen library, with eleven column keys.
     */
    private Composite createPrinterTab(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 1);
        String[] columns = { strings[106], strings[14], strings[13], strings[61], strings[43], strings[73],
                strings[62], strings[15], strings[96], strings[95], strings[83] };
        printerTable = new PrinterTable(this, panel, columns);
        return panel;
    }

    /**
     * Holds the drive list whose selected row opens buildDetailSection.
     */
    private Composite createServiceTab(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 1);
        String[] columns = { strings[88], strings[14], strings[42], strings[104], strings[0], strings[19],
                strings[4], strings[27], strings[98] };
        serviceTable = new ServiceTable(this, panel, columns);
        return panel;
    }

    /**
     * Holds the drive list whose selected row opens buildToolbarSection.
     */
    private Composite createDeviceTab(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 1);
        String[] columns = { strings[88], strings[14], strings[42], strings[66], strings[0], strings[50],
                strings[38], strings[94] };
        deviceTable = new DeviceTable(this, panel, columns);
        return panel;
    }

    /**
     * Each call makes a new read-only combo over allowedValues, preset to the current
     * selectedValue. A selection hands the combo's index to refreshAll, so every tab's combo
     * drives the same update.
     */
    private TextField libraryField(Composite bar) {
        TextField field = new TextField(bar, "Library", allowedValues, selectedValue);
        field.setEditable(false);
        field.addListener(SWT.Selection, (Listener & Serializable) e -> refreshAll(field.getCombo().getSelectionIndex()));
        return field;
    }

    // A tab's table: the rows of the chosen library that read() takes from the server's lists.
    abstract static class LibraryTable extends BasePage {
        /**
         * Back-reference used by every subclass to reach target, selectedValue and the combo
         * fields.
         */
        final TabbedSettingsPage page;

        /**
         * page is assigned ahead of super(...), so it is already set if the base constructor calls
         * back into init() or getResult().
         */
        LibraryTable(TabbedSettingsPage page, Composite parent, String[] columns) {
            this.page = page;
            super(parent, columns);
        }

        abstract TResult read() throws ServiceException;

        /**
         * A failed read shows its message and yields an empty TResult, so the table shows no rows
         * instead of propagating the exception.
         */
        @Override
        protected TResult getResult() {
            try {
                return read();
            } catch (ServiceException e) {
                Widgets.showError(e.getMessage());
                return new TResult();
            }
        }
    }

    // The server's libraries; a double click makes a library the one the other tabs show.
    static final class GeneralTable extends LibraryTable {
        GeneralTable(TabbedSettingsPage page, Composite parent, String[] columns) {
            super(page, parent, columns);
        }

        @Override
        protected void init() {
            // Creates this tab's library combo on the filter bar and stores it in the field that
            // refreshAll updates.
            page.summaryField = page.libraryField(Shells.filterBar);
        }

        @Override
        TResult read() throws ServiceException {
            // Unfiltered: the library list does not depend on selectedValue.
            return page.target.cached(Mode.LIBRARIES.command(), true).clone();
        }

        /**
         * Reopens the view on tab 0 with the edited row's LIBRARY_NAME as the new selection.
         */
        @Override
        protected void onEdit(TObject row) {
            page.saveOption(row.get("LIBRARY_NAME"), 0);
        }
    }

    // The paths from the servers to the library chosen on the library tab.
    static final class NetworkTable extends LibraryTable {
        NetworkTable(TabbedSettingsPage page, Composite parent, String[] columns) {
            super(page, parent, columns);
        }

        @Override
        protected void init() {
            page.portField = page.libraryField(Shells.filterBar);
        }

        @Override
        TResult read() throws ServiceException {
            // Keeps only the paths whose destination is a library, then only those whose
            // destination name is the chosen library.
            return page.target.cached(Mode.PATHS.command(), true).filterEquals("DESTINATION_TYPE", "LIBRARY")
                    .filterEquals("DESTINATION_NAME", page.selectedValue);
        }
    }

    // The paths from the servers to the drives of the library chosen on the library tab.
    static final class PrinterTable extends LibraryTable {
        PrinterTable(TabbedSettingsPage page, Composite parent, String[] columns) {
            super(page, parent, columns);
        }

        @Override
        protected void init() {
            page.addressField = page.libraryField(Shells.filterBar);
        }

        @Override
        TResult read() throws ServiceException {
            // Keeps the paths that end at a drive, matching the library through the separate
            // LIBRARY column instead of the destination name.
            return page.target.cached(Mode.PATHS.command(), true).filterEquals("DESTINATION_TYPE", "DRIVE")
                    .filterEquals("LIBRARY", page.selectedValue);
        }
    }

    // The drives of the library chosen on the library tab; the selected drive's details below the list.
    static final class ServiceTable extends LibraryTable {
        ServiceTable(TabbedSettingsPage page, Composite parent, String[] columns) {
            super(page, parent, columns);
        }

        @Override
        protected void init() {
            page.descriptionField = page.libraryField(Shells.filterBar);
        }

        @Override
        TResult read() throws ServiceException {
            // Uses the same query as the device tab; the two tabs differ only in the detail
            // section they build.
            return page.target.cached(Mode.DRIVES.command(), true).filterEquals("LIBRARY_NAME", page.selectedValue);
        }

        @Override
        protected void fillDetails(Composite area, TObject row) {
            try {
                page.buildDetailSection(area, row);
            } catch (ServiceException e) {
                Widgets.showError(e.getMessage());
            }
        }
    }

    // The drives of the library chosen on the library tab; below the list, the path from this server to the selected
    // drive (buildToolbarSection).
    static final class DeviceTable extends LibraryTable {
        DeviceTable(TabbedSettingsPage page, Composite parent, String[] columns) {
            super(page, parent, columns);
        }

        @Override
        protected void init() {
            page.timeoutField = page.libraryField(Shells.filterBar);
        }

        @Override
        TResult read() throws ServiceException {
            return page.target.cached(Mode.DRIVES.command(), true).filterEquals("LIBRARY_NAME", page.selectedValue);
        }

        @Override
        protected void fillDetails(Composite area, TObject row) {
            try {
                page.buildToolbarSection(area, row);
            } catch (ServiceException e) {
                Widgets.showError(e.getMessage());
            }
        }
    }

    /**
     * Filled once by the static block below; every text in the class is read from it by a fixed
     * index between 0 and 106.
     */
    private static final String[] strings;
    // Decodes the string table: two encoded sources, split into length-prefixed chunks, each XORed with a key.
    static {
        // Room for 107 entries, one for each index used in the class.
        String[] data = new String[107];
        int dataIdx = 0;
        String sourceString = "";
        int sourceLen = sourceString.length();
        int chunkLen = 11;
        // chunkIdx starts at -1 because the loop increments it before the first substring, so the
        // first chunk begins at offset 0.
        int chunkIdx = -1;
        int key = 105;
        int state = -1;
        outer:
        while (true) {
            chunkIdx++;
            String chunk = sourceString.substring(chunkIdx, chunkIdx + chunkLen);
            char[] chars = chunk.toCharArray();
            int charIdx = 0;
            int charCount = chars.length;
            do {
                char k;
                // The second key cycles through seven values by position within the chunk, so
                // positions 0 and 7 use the same value.
                switch (charIdx % 7) {
                    case 0 -> k = 17;
                    case 1 -> k = 100;
                    case 2 -> k = 126;
                    case 3 -> k = 71;
                    case 4 -> k = 73;
                    case 5 -> k = 93;
                    default -> k = 9;
                }
                // Each char is XORed with the source's key combined with the position value;
                // applying the same XOR again restores the char.
                chars[charIdx] = (char) (chars[charIdx] ^ (key ^ k));
                charIdx++;
            } while (charCount > charIdx);
            switch (state) {
                case 0 -> {
                    // The decoded chunk is interned and stored in the next slot of data.
                    data[dataIdx++] = String.valueOf(chars).intern();
                    // After a chunk, chunkIdx points at the char just past it, which is read as
                    // the next chunk's length. For example, with chunkLen 11 the first chunk
                    // covers offsets 0 to 10, offset 11 holds the next length L, and the next pass
                    // reads offsets 12 to 11 + L.
                    chunkIdx += chunkLen;
                    if (chunkIdx < sourceLen) {
                        chunkLen = sourceString.charAt(chunkIdx);
                    } else {
                        // Reaching the end of the second source ends decoding.
                        break outer;
                    }
                }
                default -> {
                    data[dataIdx++] = String.valueOf(chars).intern();
                    chunkIdx += chunkLen;
                    if (chunkIdx < sourceLen) {
                        chunkLen = sourceString.charAt(chunkIdx);
                    } else {
                        // At the end of the first source, decoding switches to the second source,
                        // starting again at offset 0 with a first chunk length of 4, its own key
                        // and state 0.
                        sourceString = "";
                        sourceLen = sourceString.length();
                        chunkLen = 4;
                        chunkIdx = -1;
                        key = 83;
                        state = 0;
                    }
                }
            }
        }
        // The filled array becomes the class-wide table only once both sources have been read.
        strings = data;
    }
}
