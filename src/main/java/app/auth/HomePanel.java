package app.auth;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

import app.Repository;
import app.Startup;

import shop.ActionLink;
import shop.CounterBox;
import shop.GroupBox;
import shop.Widgets;
import shop.func.FormatUtil;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

class HomePanel {

    private final Color headerColor = shop.ColorName.HEADERBG.getColor();
    private final Color lightBlue = shop.ColorName.BLUE_LIGHT.getColor();

    CounterBox cardA;
    CounterBox contentArea;
    TResult countTable = new TResult();
    TResult statTable = new TResult();
    shop.CheckField filter;
    CounterBox counter;
    GroupBox cardOne;
    GroupBox cardTwo;

    final Composite root = SessionState.getInstance().rootComposite;

    public HomePanel() {
        SessionState.getInstance().applyLayout();
    }

    private void buildHeader(Composite parent) {
        GridLayout headerLayout = new GridLayout();
        headerLayout.marginHeight = 0;
        headerLayout.marginWidth = 0;
        headerLayout.numColumns = 3;
        Composite header = new Composite(parent, SWT.NONE);
        GridData headerData = new GridData();
        headerData.heightHint = 30;
        headerData.horizontalAlignment = SWT.FILL;
        header.setLayoutData(headerData);
        header.setLayout(headerLayout);
        header.setBackground(headerColor);
        Label logo = new Label(header, SWT.NONE);
        logo.setText(app.Startup.basePath);
        Widgets.applyStyle(logo, SWT.BOLD | SWT.ITALIC);
        logo.setBackground(headerColor);
        logo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        logo.setForeground(lightBlue);
        Composite userInfo = new Composite(header, SWT.NONE);
        userInfo.setBackground(headerColor);
        userInfo.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        userInfo.setLayout(Widgets.gridLayout(7, 2, 5, 2, 0, false));
        Label nameLabel = new Label(userInfo, SWT.NONE);
        Widgets.applyStyle(nameLabel, SWT.BOLD | SWT.ITALIC);
        TObject userData = SessionState.getInstance().getUserData();
        String userName = userData.get(strings[4]);
        nameLabel.setText(userName);
        nameLabel.setBackground(headerColor);
        nameLabel.setForeground(lightBlue);
        Label roleLabel = new Label(userInfo, SWT.NONE);
        Widgets.applyStyle(roleLabel, SWT.BOLD | SWT.ITALIC);
        roleLabel.setText(strings[2]);
        roleLabel.setBackground(headerColor);
        roleLabel.setForeground(lightBlue);
        Link logoutLink = new Link(userInfo, SWT.NONE);
        logoutLink.setText(strings[35]);
        logoutLink.setCursor(new Cursor(Display.getCurrent(), SWT.CURSOR_HAND));
        logoutLink.addListener(SWT.MouseDown, (Listener & Serializable) (event) -> {
            this.onLinkClicked();
        });
        Widgets.applyStyle(logoutLink, SWT.BOLD | SWT.ITALIC);
        logoutLink.setBackground(headerColor);
        logoutLink.setForeground(lightBlue);
    }

    void build() {
        this.buildHeader(root);
        this.buildFilterRow(root);
    }

    private void onLinkClicked() {
        if (Widgets.confirm(strings[41], strings[23])) {
            new LogoutPage().render();
        }
    }

    final void buildEventCounters(Composite parent) {
        Composite composite = Widgets.createGrid(parent, 2);
        composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
        ActionLink link = new ActionLink(composite, strings[3]);
        final HomePanel self = this;
        link.addListener(SWT.Selection, (Listener & Serializable) (event) -> {
            new EventDialog(self, true, false, false).open();
        });
        CounterBox counter = new CounterBox(composite, "");
        counter.getLabel().setData(strings[39], true);
        Label label = counter.getLabel();
        String eventFailedName = shop.EventColor.EVENT_FAILED.getText();
        String failedField = strings[51];

        String failedValue = strings[10];

        Long count = this
                .countTable
                .count(failedField, failedValue);
        label.setText(strings[33] + eventFailedName + strings[8] + count + strings[32]);
        ActionLink link2 = new ActionLink(composite, strings[5]);
        link2.addListener(SWT.Selection, (Listener & Serializable) (event) -> {
            new EventDialog(self, false, true, false).open();
        });
        CounterBox counter2 = new CounterBox(composite, "");
        counter2.getLabel().setData(strings[38], true);
        Label label2 = counter2.getLabel();
        String eventMissedName = shop.EventColor.EVENT_MISSED.getText();

        String missedField = strings[30];

        String missedValue = strings[57];

        Long count2 = this
                .countTable
                .count(missedField, missedValue);
        label2.setText(strings[0] + eventMissedName + strings[34] + count2 + strings[28]);
        ActionLink link3 = new ActionLink(composite, strings[22]);
        link3.addListener(SWT.Selection, (Listener & Serializable) (event) -> {
            new EventDialog(self, false, false, true).open();
        });
        CounterBox counter3 = new CounterBox(composite, "");
        counter3.getLabel().setData(strings[38], true);
        Label label3 = counter3.getLabel();
        String eventCompletedName = shop.EventColor.EVENT_COMPLETED.getText();
        String completedField = strings[30];
        String completedValue = strings[20];
        Long count3 = this
                .countTable
                .count(completedField, completedValue);
        label3.setText(strings[0] + eventCompletedName + strings[34] + count3 + strings[28]);
        Widgets.finishGrid(composite, 2);
    }

    final void buildStatCards(Composite parent) {
        Composite grid = Widgets.createGrid(parent, 2);
        grid.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
        GroupBox.addRow(grid,
                strings[52],
                Startup.numberFormat.format(this.statTable.sumLong(strings[12])));

        var totalBytes = this.statTable.sumDouble(strings[25]);
        String formattedSize = FormatUtil.formatSize(totalBytes, FormatUtil.MB);
        GroupBox.addRow(grid, strings[63], formattedSize);

        Stream<TObject> rowStream = this.statTable.stream();
        long activeCount = rowStream.filter((row) -> row.getBool(strings[26])).count();

        GroupBox.addRow(grid, strings[11], String.valueOf(activeCount));
    }

    private void buildFilterRow(Composite parent) {
        Composite section = Widgets.createSection(parent, 1);
        Composite cardGrid = Widgets.createGrid(section, 2);
        cardGrid.setLayout(Widgets.gridLayout(2, 2, 2, 2, 2, true));
        cardOne = new GroupBox(cardGrid, strings[37], 1);
        cardTwo = new GroupBox(cardGrid, strings[1], 1);
        new ResultPage(this, section, new String[] {
                strings[6], strings[43],
                strings[19], strings[47],
                strings[7], strings[58],
                strings[18], strings[55],
                strings[61] +
                SessionState.translate(strings[48]) +
                strings[56],
                strings[44],
                strings[45], strings[53],
                strings[15]
        });
    }

    private boolean isActiveId(Integer id) {
        TObject row = Startup.pendingOps.searchObj(strings[16], String.valueOf(id));
        return !row.isEmpty() && row.getBool(strings[49]);
    }

    final void reload() {
        TObject userData;
        Repository repo;
        this.statTable.clearRows();
        this.countTable.clearRows();
        repo = Startup.sessionStore;
        userData = SessionState.getInstance().getUserData();
        Integer userId = userData.getInt(strings[16]);
        TResult storesResult = repo.findByUser(userId);
        LinkedHashMap<Integer, String> storeNames = new LinkedHashMap<>();

        storesResult.forEach((store) -> {
            Integer storeId = store.getInt(strings[27]);
            String storeName = shop.func.MyShop.displayName(store.get(strings[9]));
            storeNames.put(storeId, storeName);
        });

        TResult systemsResult = Startup.sessionStore.findAll();

        systemsResult.removeWhere((system) -> {
            String systemWorkspaceId = system.get(strings[16]);
            return !storesResult.containsRow(strings[31], systemWorkspaceId);
        });

        systemsResult.removeWhere((system) -> {
            Integer systemId = system.getInt(strings[40]);
            return !this.isActiveId(systemId);
        });

        InventoryTable inventoryTable = new InventoryTable(this, strings[60], "", systemsResult, storeNames);
        inventoryTable.show();
    }

    private static final String[] strings = decodeStrings();

    // Each chunk is XORed with the part's key and a mask picked by the character position.
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
            case 0 -> mask = 94;
            case 1 -> mask = 49;
            case 2 -> mask = 40;
            case 3 -> mask = 17;
            case 4 -> mask = 19;
            case 5 -> mask = 5;
            default -> mask = 122;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    // The table is packed in two parts of length-prefixed chunks, each part with its own key.
    private static String[] decodeStrings() {
        String[] strs = new String[64];
        int strc = 0;
        String packed = "";
        int length = "".length();
        char chunkLength = '\u0019';
        int pos = -1;
        while (true) {
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            strs[strc++] = decode(chunk, 41);
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        packed = "";
        length = "".length();
        chunkLength = '\u0005';
        pos = -1;
        while (true) {
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            strs[strc++] = decode(chunk, 45);
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        return strs;
    }

}
