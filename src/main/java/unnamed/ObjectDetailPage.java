package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabItem;

import shop.BasePage;
import shop.DateFormats;
import shop.Widgets;
import shop.LabelField;
import shop.ResultDialog;
import shop.func.DateUtil;
import tobject.TObject;
import tobject.TResult;

class ObjectDetailPage extends BasePage {
    final AppContext2 tabs;
    private static final String[] STRINGS;

    // Decodes the packed string table: two packed parts, each chunk is preceded by its length.
    static {
        String[] strings = new String[42];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int pos = -1;
        int key = 108;
        boolean lastPart = false;
        int[] mask = {103, 96, 27, 91, 8, 115, 11};
        while (true) {
            char[] chars = packed.substring(++pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0012';
            pos = -1;
            key = 51;
            lastPart = true;
        }
        STRINGS = strings;
    }

    ObjectDetailPage(AppContext2 parent, Composite body, String[] labels) {
        super(body, labels);
        this.tabs = parent;
    }

    @Override
    protected void onActivated() {
        reset();
    }

    @Override
    protected void changeLibrary() {
        this.tabs.target.switchTo(Mode.LIBRARIES);
    }

    @Override
    protected TResult queryObjects() {
        try {
            return this.tabs.target.listObjects();
        } catch (ServiceException ex) {
            return null;
        }
    }

    @Override
    protected TObject fetchObject() {
        return this.tabs.target.getObject(STRINGS[41]);
    }

    @Override
    protected void openEntryDialog() {
        new EntryDialog(this, this.tabs.target).open();
    }

    @Override
    protected boolean hasDetailView(TObject obj) {
        return true;
    }

    @Override
    public String formatValue(TObject obj, String key) {
        if (key.equalsIgnoreCase(STRINGS[26])) {
            return DateUtil.formatDate(obj.get(key));
        } else {
            return super.formatValue(obj, key);
        }
    }

    @Override
    public void refreshView() {
        try {
            reload(new SettingsPanel(this.tabs.target).open());
        } catch (ServiceException ex) {
            Widgets.showError(ex.getMessage());
        }
    }

    @Override
    public void doSave(TObject obj) {
        try {
            reload(new EditObjectDialog(this.tabs.target, obj).open());
        } catch (ServiceException ex) {
            Widgets.showError(ex.getMessage());
        }
    }

    @Override
    public void installFromDialog(TObject obj) {
        String[] TEXTS = STRINGS;
        String id = obj.get(TEXTS[19]);
        if (Widgets.confirm(TEXTS[1] + id)) {
            try {
                ResultDialog.showResult(this.tabs.target.processObject(obj.get(TEXTS[19])));
                reload(true);
            } catch (ServiceException ex) {
                Widgets.showError(ex.getMessage());
            }
        }
    }

    private void disposeTabs() {
        if (this.tabs.entryTab != null) {
            this.tabs.entryTab.dispose();
        }
        if (this.tabs.textTab != null) {
            this.tabs.textTab.dispose();
        }
        if (this.tabs.noteTab != null) {
            this.tabs.noteTab.dispose();
        }
    }

    @Override
    protected void buildContent(Composite body, TObject obj) {
        String[] prev = AppWindow.getStringTable();
        disposeTabs();
        this.tabs.entryTab = new TabItem(this.tabs.folder, SWT.NONE);
        this.tabs.entryTab.setText(STRINGS[20]);
        this.tabs.entryTab.setControl(this.tabs.buildEntryPage(this.tabs.folder, obj));
        this.tabs.textTab = new TabItem(this.tabs.folder, SWT.NONE);
        this.tabs.textTab.setText(STRINGS[12]);
        this.tabs.textTab.setControl(this.tabs.buildTextPage(this.tabs.folder, obj));
        this.tabs.noteTab = new TabItem(this.tabs.folder, SWT.NONE);
        this.tabs.noteTab.setText(STRINGS[21]);
        this.tabs.noteTab.setControl(this.tabs.buildNotePage(this.tabs.folder, obj));
        Composite wrap = createSection(2);
        Composite left = Widgets.createGrid(wrap, 2);
        Composite right = Widgets.createGrid(wrap, 2);
        new LabelField(left, obj.describeValue(STRINGS[17]), obj.get(STRINGS[19])).emphasize();
        new LabelField(left, obj.describeValue(STRINGS[4]), obj.get(STRINGS[10])).emphasize();
        new LabelField(left, obj.describeValue(STRINGS[5]), obj.get(STRINGS[38]));
        new LabelField(left, obj.describeValue(STRINGS[29]), obj.getOrEmpty(STRINGS[14]));
        new LabelField(left, obj.describeValue(STRINGS[9]), obj.get(STRINGS[39]));
        new LabelField(left, obj.describeValue(STRINGS[15]), obj.getOrEmpty(STRINGS[7]));
        new LabelField(left, obj.describeValue(STRINGS[35]), obj.getOrEmpty(STRINGS[36]));
        new LabelField(left, obj.describeValue(STRINGS[6]), obj.getOrEmpty(STRINGS[18]));
        if (obj.hasKey(STRINGS[2])) {
            new LabelField(left, obj.describeValue(STRINGS[32]), obj.getOrEmpty(STRINGS[32]));
        }
        new LabelField(right, obj.describeValue(STRINGS[0]), obj.get(STRINGS[22]));
        new LabelField(right, obj.describeValue(STRINGS[25]), obj.get(STRINGS[30]));
        new LabelField(right, obj.describeValue(STRINGS[24]), obj.get(STRINGS[40]));
        new LabelField(right, obj.describeValue(STRINGS[3]), obj.get(STRINGS[23]));
        new LabelField(right, obj.describeValue(STRINGS[28]), obj.get(STRINGS[13]));
        new LabelField(right, obj.describeValue(STRINGS[34]), obj.get(STRINGS[31]));
        new LabelField(right, obj.describeValue(STRINGS[33]), obj.get(STRINGS[27]));
        new LabelField(right, obj.describeValue(STRINGS[37]), obj.getOrEmpty(STRINGS[16]));
        new LabelField(right, obj.describeValue(STRINGS[11]), DateFormats.format(obj.get(STRINGS[8]), obj.get(STRINGS[26])));
        if (ResultDialog.getContextId() != null) {
            AppWindow.setStringTable(new String[3]);
        }
    }
}
