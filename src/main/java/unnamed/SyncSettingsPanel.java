/*
 * Builds an SWT panel of seven tabs, each holding a table or page widget that receives this panel
 * as its owner, over result sets fetched through the REST client. The constructor loads and sorts
 * three result sets via initData before any widget exists. createTabs must run before any add
 * method, since it is where detailTable, archiveTable and historyTable are assigned. The add
 * methods read a table's data, skip an item that already matches, insert it and refresh the table.
 * All labels, keys and image names come from a static string table filled at class load, which
 * also sets the shared state that isDuplicate and updateDepth branch on.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import rest.RestSPClient;

import shop.BasePage;
import shop.ConfigFlag;
import shop.FieldBase;
import shop.Fonts;
import shop.ImageCache;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

public class SyncSettingsPanel {
    /**
     * Slot 63 is the last of the 64 table slots; the static initializer runs before any instance,
     * so the table is already filled here.
     */
    private final String TITLE = stringTable[63];


    final RestSPClient restClient;
    /**
     * Replaced in initData by a field of the first local row; trimAfterSeparator cuts at its last
     * occurrence.
     */
    private String ID_SEPARATOR = "";


    private final Integer TIMEOUT = 15000;




    BasePage syncTable;
    TResult localResults;
    String textNmAmount = "";
    String referenceTAmount = "";
    FieldBase localFilter;
    TResult localItems;

    TResult pendingItems;
    /**
     * Despite its name this holds the second tab, whose control is the backup tab; backupTab holds
     * the history-tab content and historyTab the details tab.
     */
    TabItem localTab;
    private BasePage detailTable;
    TResult selectedItems;
    String stringNmAmount = "";
    String nmAmount = "";
    String outOfLastNDays = "";
    TResult backupItems;
    TResult cachedItems;


    TabItem backupTab;
    BasePage archiveTable;
    TResult archiveItems;
    FieldBase archiveFilter;
    String selectedBackupId = "";
    String restSp;


    String googleAuthToken;
    String refToken;
    String userID;
    TResult archiveResults;
    TResult historyItems;
    FieldBase historyFilter;
    TabItem historyTab;
    private BasePage historyTable;
    TResult historyResults;


    /**
     * Changed only by updateDepth, where a value of zero sends an item to processLeaf.
     */
    int indentLevel = 0;
    String backupLabel = "";

    boolean local = true;
    boolean active, restoreStarted;


    TabItem dropboxTab;

    private final int MAX_HISTORY_SIZE = 300;

    public SyncSettingsPanel(RestSPClient rest) {
        this.restClient = rest;

        initData();
    }


    final void initData() {
        localItems = restClient.getFSLocal().getResult(stringTable[49]);
        // Rows whose field, upper-cased, contains the table string are dropped before sorting, so
        // the separator below comes from the first kept row.
        localItems.removeWhere(object -> object.get(stringTable[20]).toUpperCase().contains(stringTable[6]));
        localItems.sortByString(stringTable[27]);
        backupItems = restClient.getFSBackup().getResult(stringTable[15]);
        backupItems.sortByString(stringTable[0]);
        archiveResults = restClient.getFSArchive().getResult(stringTable[44]);
        archiveResults.sortByString(stringTable[4]);
        // With no local rows left the separator keeps its initial value.
        if (!localItems.isEmpty2()) {
            ID_SEPARATOR = localItems.getRow(0).get(stringTable[55]);
        }


    }


    private void layoutFilter(Composite parent, FieldBase filter) {
        Widgets.setGridColumns(parent, 2);
        // The filter spans both columns of the two-column grid, so it sits on its own row.
        filter.setSpan(2);
    }


    private void layoutPanel(Composite parent) {
        Widgets.setGridColumns(parent, 2);
    }


    public Composite createTabs(Composite parent) {
        Composite outerPanel = Widgets.createGridComposite(parent, 1);

        final TabFolder tabFolder = new TabFolder(outerPanel, SWT.NONE);
        tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
        tabFolder.setFont(Fonts.TITLE2.getFont());

        // Tab order is the creation order; each tab's control is built by its create method before
        // the next tab is added.
        TabItem localTabItem = new TabItem(tabFolder, SWT.NONE);
        localTabItem.setText(stringTable[14]);
        localTabItem.setControl(createLocalTab(tabFolder));
        localTabItem.setImage(ImageCache.getImage(stringTable[61]));

        localTab = new TabItem(tabFolder, SWT.NONE);
        localTab.setText(stringTable[40]);
        localTab.setControl(createBackupTab(tabFolder));
        localTab.setImage(ImageCache.getImage( stringTable[18]));

       TabItem locationTab = new TabItem(tabFolder, SWT.NONE);
        locationTab.setText(stringTable[31]);
        locationTab.setControl(createArchiveTab(tabFolder));
        locationTab.setImage(ImageCache.getImage(stringTable[39]));

       backupTab = new TabItem(tabFolder, SWT.NONE);
        backupTab.setText(stringTable[10]);
        backupTab.setControl(createHistoryTab(tabFolder));
        backupTab.setImage(ImageCache.getImage(stringTable[1]));

        TabItem optionsTab = new TabItem(tabFolder, SWT.NONE);
        optionsTab.setText(stringTable[17]);
        optionsTab.setControl(createSettingsTab(tabFolder));
        optionsTab.setImage(ImageCache.getImage(stringTable[45]));

       historyTab = new TabItem(tabFolder, SWT.NONE);
        historyTab.setText( stringTable[56]);
        historyTab.setControl(createDetailsTab(tabFolder));
        historyTab.setImage(ImageCache.getImage(stringTable[29]));

      dropboxTab = new TabItem(tabFolder, SWT.NONE);
        dropboxTab.setText( stringTable[16]);
        dropboxTab.setControl(createSyncTab(tabFolder));
      dropboxTab.setImage(ImageCache.getImage(stringTable[30]));


        return outerPanel;
    }

    /**
     * Inputs shorter than three chars come back unchanged; otherwise the text after the last
     * separator is cut off, e.g. with separator "." the value "a.b.c" becomes "a.b".
     */
    private String trimAfterSeparator(String indentedTo) {
       if (indentedTo.length() < 3) {return indentedTo;}
        // For inputs of three or more chars the separator must occur, since lastIndexOf gives -1
        // when it is absent and substring(0, -1) throws.
        int idx = indentedTo.lastIndexOf(ID_SEPARATOR);
        return indentedTo.substring(0, idx);
    }


    private Image getStatusIcon(boolean hasChildren) {
        return ImageCache.getImage(hasChildren ? stringTable[53] : stringTable[8]);
    }




    /**
     * Returns true only when a match is found and the user declines the confirmation; with no
     * match, or when the user confirms, the item counts as new.
     */
    private boolean isDuplicate(TResult allItems, TObject objectToMatch) {
        int[] shared = getSharedState();
        String msgDup = stringTable[25];
        // First test is a row matching the item on both keyed fields.
        if (allItems.containsRowMatching(objectToMatch, stringTable[60], stringTable[19])) {
            return !Widgets.confirm(msgDup);
        }
        for (TObject row : allItems) {
            if (row.getBool(stringTable[46]) || row.getBool(stringTable[3])) {
                // A flagged row matches when its two fields joined equal the item's first field,
                // ignoring case, e.g. row fields "ab" and "c" match an item field of "ABC".
                if ((row.get( stringTable[60]) + row.get(stringTable[19])).equalsIgnoreCase(objectToMatch.get(stringTable[60]))) {
                    return !Widgets.confirm(msgDup);
                }
            }
            // The static initializer sets the shared state to a two-element array, so this break
            // ends the scan after the first row only if it was later set to null.
            if (shared == null) {
                break;
            }
        }
        return false;
    }



    private void startRefreshTimer(){
        // The task gets this panel, a table string, the 15000 timeout and 1000.
        new RefreshTask3(this, stringTable[54], TIMEOUT, 1000).start();
    }

    protected Composite createSyncTab(Composite parent) {

        Composite outTab = Widgets.createGridComposite(parent, 1);
        // Stored in syncTable, the only assignment of that field; the refresh task starts right
        // after the page exists.
        syncTable = new OrderDetailsPage(this, outTab, new String[]{
                stringTable[35], stringTable[2], stringTable[58], stringTable[62], stringTable[57], stringTable[43], stringTable[59],
        }, EnumSet.of(ConfigFlag.T_NOREFRESHICON, ConfigFlag.MD5));
        startRefreshTimer();
         return outTab;
    }



    private void showEditor(final TObject myItem) {
        new EditDialog(this, myItem).open();

    }





    /**
     * detailTable is assigned only in createBackupTab, so createTabs must have run first.
     */
    public void addLocalItem(TObject item) {
        selectedItems = detailTable.getData();
        if (isDuplicate(selectedItems, item)) {
            return;
        }

        // The table data is changed in place and refresh(true) redraws it from that data.
        selectedItems.replaceWithRow(item );
        detailTable.refresh(true);
    }




    final SyncSettingsPanel getThis() {return this;}


    protected Composite createLocalTab(Composite parent) {

        Composite outerLocalTab = Widgets.createGridComposite(parent, 1);

        String[] colHeadersLocal = new String[] {stringTable[12], stringTable[36], stringTable[51],  stringTable[24]};

        new LocalTable(this, outerLocalTab, colHeadersLocal, EnumSet.of(ConfigFlag.T_NOMENU, ConfigFlag.T_NOREFRESHICON, ConfigFlag.NO_DETAILS, ConfigFlag.T_MARKUP_ENABLED));
        return outerLocalTab;
    }




    protected Composite createBackupTab(Composite parent) {

      Composite outTab = Widgets.createGridComposite(parent, 1);


      String[] COL_HDR_BACKUP = new String[] {stringTable[21], stringTable[47], stringTable[51],  stringTable[24]};

        // The only assignment of detailTable, which addLocalItem depends on.
        detailTable = new BackupTable(this, outTab, COL_HDR_BACKUP, EnumSet.of(ConfigFlag.T_NOMENU, ConfigFlag.T_NOREFRESHICON, ConfigFlag.NO_DETAILS));
      return outTab;
    }





    /**
     * archiveTable is assigned in createHistoryTab, so createTabs must have run first.
     */
    public void addArchiveItem(TObject item) {
        archiveItems = archiveTable.getData();
        if (archiveItems.containsRowMatching(item,  stringTable[37], stringTable[42])) {
            // The confirmation's answer is ignored; a matching item is never added.
            Widgets.confirm(stringTable[26]);
            return;
        }

        // The item is tagged with selectedBackupId, the REST client is queried with it, and the
        // first row of the named result is used; that row is tagged again before insertion.
        TObject archiveObject = restClient.getBackupObject(item.put(stringTable[50], selectedBackupId)).getResult(stringTable[32]).first();

    archiveItems.replaceWithRow(archiveObject.put(stringTable[50], selectedBackupId));
     archiveTable.refresh(true);
    }

    private void showDetails(TObject item) {
        new DetailDialog4(this, item).open();
    }




    protected Composite createArchiveTab(Composite parent) {
        Composite outTab = Widgets.createGridComposite(parent, 1);

        String[] columnHdrArchive = new String[] {stringTable[41], stringTable[34],  stringTable[33]};

        new FilterTable(this, outTab, columnHdrArchive, EnumSet.of(ConfigFlag.T_NOMENU, ConfigFlag.T_NOREFRESHICON, ConfigFlag.T_MARKUP_ENABLED));
        return outTab;
    }



    private void showHistoryDialog(Composite parent, TObject item) {
        String[] cols = new String[]{stringTable[41], stringTable[9], stringTable[38], stringTable[48]};

        new DetailTable2(this, parent, cols, EnumSet.of(ConfigFlag.T_NOMENU, ConfigFlag.NO_HEADER, ConfigFlag.NO_DETAILS), item);

    }



    protected Composite createHistoryTab(Composite parent) {
        Composite outTab = Widgets.createGridComposite(parent, 1);

       String[] columnHdrHistoryInTabs = new String[] {stringTable[52], stringTable[11], stringTable[23],  stringTable[28]};


        // The only assignment of archiveTable, despite this method's name.
        archiveTable = new ArchiveTable(this, outTab, columnHdrHistoryInTabs, EnumSet.of(ConfigFlag.T_NOMENU, ConfigFlag.T_NOREFRESHICON, ConfigFlag.NO_DETAILS));
        return outTab;
    }

    /**
     * historyTable is assigned in createDetailsTab, so createTabs must have run first.
     */
    public void addHistoryItem(TObject item) {
        historyResults = historyTable.getData();

        if (isDuplicate(historyResults, item)) {
            return;
        }

        // Each inserted row is tagged with the current backupLabel.
        historyResults.replaceWithRow(item.put(stringTable[22], backupLabel));
        historyTable.refresh(true);
    }




    /**
     * Starting at zero, an item without the key raises the level to 1 and goes to processBranch; a
     * following item with the key lowers it back to 0 and goes to processLeaf only.
     */
    private void updateDepth(TObject item) {
         int[] shared = getSharedState();

        if (item.hasKey(stringTable[5])) {
            indentLevel--;
            // With null shared state the decrement is undone, so keyed items leave the level
            // unchanged.
            if (shared == null) {
                indentLevel++;
            }
        } else {
            indentLevel++;
        }

        if (indentLevel == 0) {
            processLeaf(item);
            // With non-null shared state a leaf returns here; with null state it falls through and
            // also reaches processBranch.
            if (shared != null) {
                return;
            }
        }

        processBranch(item);
    }


    private void processLeaf( TObject item) {
        new PrimaryHandler(this, item).open();
    }



    private void processBranch( TObject item) {
        new BranchHandler(this, item).open();
    }


    protected Composite createSettingsTab(Composite parent) {

        Composite outerSettingsTab = Widgets.createGridComposite(parent, 1);
        String[] colHdrSettings = new String[]{ stringTable[41],  stringTable[34], stringTable[13], };
        new SettingsTable(this, outerSettingsTab, colHdrSettings, EnumSet.of(ConfigFlag.T_NOMENU,  ConfigFlag.T_NOREFRESHICON, ConfigFlag.T_MARKUP_ENABLED));
        return outerSettingsTab;
    }



protected Composite createDetailsTab(Composite parent) {

   Composite outTab = Widgets.createGridComposite(parent, 1);


   String col[] = new String[] {stringTable[21], stringTable[47],  stringTable[7], stringTable[24]};

    // The only assignment of historyTable, which addHistoryItem depends on.
    historyTable = new HistoryTable(this, outTab, col, EnumSet.of(ConfigFlag.T_NOMENU, ConfigFlag.T_NOREFRESHICON, ConfigFlag.NO_DETAILS));
   return outTab;
}


   /**
    * Static, so every panel in the class loader sees the same array; set once by the static
    * initializer.
    */
   private static  int[] sharedState;

    public static void setSharedState(int[] s){
        sharedState = s;}
    public static int[] getSharedState() {return sharedState; }

    /**
     * Filled once at class load; every label and key in the class indexes into it.
     */
    private static final String[] stringTable;

    // Decodes the string table: two packed strings, each a series of length-prefixed parts,
    // every char xored with the packed string's key and a key cycling over seven values.
    static {
        String[] table = new String[64];
        int count = 0;
        // Makes getSharedState non-null from class load onward unless another caller replaces it.
        setSharedState(new int[2]);
        String packed = "";
        int packedLength = packed.length();
        // The first part of each packed string has a fixed length, 9 here and 20 for the second;
        // later lengths are read from the packed data.
        int partLength = 9;
        // Starts at -1 because the loop increments before reading, so the first part begins at
        // index 0.
        int pos = -1;
        int key = 127;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // index % 7 picks the mask, so the eighth char reuses the first char's mask.
                switch (index % 7) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 26;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 106;
                        break;
                    case 4:
                        mask = 54;
                        break;
                    case 5:
                        mask = 63;
                        break;
                    default:
                        mask = 91;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes equal table entries share one String instance.
            table[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                // The char after a part is its successor's length prefix; pos then lands on it and
                // the next pass's pos++ skips past it.
                partLength = packed.charAt(pos);
                continue;
            }
            // Reached when a packed string is used up; the second time ends decoding.
            if (secondPart) {
                break;
            }
            // Switches to the second packed string, resetting position, first part length and key
            // while count keeps filling the same table.
            packed = "";
            packedLength = packed.length();
            partLength = 20;
            pos = -1;
            key = 95;
            secondPart = true;
        }
        stringTable = table;
    }


}
