package unnamed;

import java.io.Serializable;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.QueryBuilder;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

class AccessListPanel extends BasePage {
    final AccessListTab host;
    private static final String[] STRINGS;

    static {
        // Decodes the string table: the first block uses key 100, the second key 126
        String[] strings = new String[38];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = ' ';
        int pos = -1;
        int key = 100;
        boolean lastBlock = false;
        while (true) {
            String part = data.substring(++pos, pos + partLength);
            char[] chars = part.toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 50;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            strings[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\n';
            pos = -1;
            key = 126;
            lastBlock = true;
        }
        STRINGS = strings;
    }

    AccessListPanel(AccessListTab owner, Composite composite, String[] strArr) {
        this.host = owner;
        super(composite, strArr);
    }

    @Override // shop.BasePage
    protected void init() {
        try {
            addDefaultItems();
            if (this.host.context.canEdit()) {
                addSeparator();
                this.host.actionItem = addToolItem(STRINGS[28]);
                this.host.actionItem.addListener(SWT.Selection, (Listener & Serializable) event -> {
                    app.VMwareCollector.resetCounter();
                    Widgets.showInfo(STRINGS[1]);
                });
            }
        } catch (IllegalArgumentException e) {
            throw passThrough(e);
        }
        this.host.typeFilter = new TextField(Shells.filterArea, new QueryBuilder(this.host.types).withField(STRINGS[8]));
        this.host.typeFilter.addListener(SWT.Selection, (Listener & Serializable) event -> refresh());
    }

    @Override // shop.BasePage
    protected TResult mergeAccessData() {
        TResult counts = app.Startup.sessionStore.primaryCounts();
        TResult entries = app.Startup.sessionStore.accessList();
        TResult otherCounts = app.Startup.sessionStore.secondaryCounts();
        String[] flags = StringTable.flags();
        Iterator<TObject> it = entries.iterator();
        while (it.hasNext()) {
            TObject next = it.next();
            TObject searchObj = counts.searchObj(STRINGS[4], next.get(STRINGS[24]));
            try {
                next.put(STRINGS[18], searchObj.isEmpty() ? 0 : searchObj.getInt(STRINGS[5]));
                TObject searchObj2 = otherCounts.searchObj(STRINGS[25], next.get(STRINGS[24]));
                next.put(STRINGS[30], searchObj2.isEmpty() ? 0 : searchObj2.getInt(STRINGS[30]));
                if (flags == null) {
                    break;
                }
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
        }
        return entries;
    }

    @Override // shop.BasePage
    protected void refreshEnabled() {
        try {
            this.host.actionItem.setEnabled(rows().count(STRINGS[3], "") > 0);
        } catch (IllegalArgumentException e) {
            throw passThrough(e);
        }
    }

    @Override // shop.BasePage
    public String formatValue(TObject tObject, String str) {
        try {
            if (str.equalsIgnoreCase(STRINGS[17])) {
                return shop.func.DateUtil.formatTime(tObject.get(str));
            }
        } catch (IllegalArgumentException e) {
            throw passThrough(e);
        }
        try {
            if (str.equalsIgnoreCase(STRINGS[13])) {
                return yesNo(tObject.getBool(str));
            }
        } catch (IllegalArgumentException e2) {
            throw passThrough(e2);
        }
        try {
            if (str.equalsIgnoreCase(STRINGS[12])) {
                return this.host.types.searchObj(STRINGS[26], tObject.get(str)).get(STRINGS[6]);
            }
        } catch (IllegalArgumentException e3) {
            throw passThrough(e3);
        }
        try {
            return (str.equalsIgnoreCase(STRINGS[27]) && tObject.getInt(STRINGS[3]) == 3) ? "" : tObject.get(str);
        } catch (IllegalArgumentException e4) {
            throw passThrough(e4);
        }
    }

    @Override // shop.BasePage
    protected Color colorFor(TObject tObject, String str) {
        try {
            if (str.equalsIgnoreCase(STRINGS[35])) {
                return flagColor(tObject.getBool(str));
            }
            try {
                if (str.equalsIgnoreCase(STRINGS[36])) {
                    return flagColor(tObject.get(str).length() > 2);
                }
                return null;
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
        } catch (IllegalArgumentException e2) {
            throw passThrough(e2);
        }
    }

    @Override // shop.BasePage
    protected void openEditor() {
        try {
            if (this.host.context.canEdit()) {
                new AccessToolDialog(this.host, this).open();
            }
        } catch (IllegalArgumentException e) {
            throw passThrough(e);
        }
    }

    @Override // shop.BasePage
    protected boolean matchesFilter(TObject tObject) {
        if (!this.host.typeFilter.isUnset()) {
            int value = this.host.typeFilter.getIntValue();
            try {
                if (tObject.getInt(STRINGS[3]) != value) {
                    return false;
                }
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
        }
        return matchesSearch(tObject, new String[]{STRINGS[19], STRINGS[31], STRINGS[24]});
    }

    @Override // shop.BasePage
    public void confirmChanges() {
        AddAccessDialog dialog = new AddAccessDialog();
        try {
            if (dialog.open()) {
                select(STRINGS[24], dialog.result().get(STRINGS[24]));
                if (selected().getInt(STRINGS[3]) == 3) {
                    app.VMwareCollector.resetCounter();
                }
            }
        } catch (IllegalArgumentException e) {
            throw passThrough(e);
        }
    }

    @Override // shop.BasePage
    public void applyResult(TObject tObject) {
        reloadIf(new EditAccessDialog(tObject).open());
    }

    @Override // shop.BasePage
    public void onSelect(TObject tObject) {
        try {
            if (this.host.context.canEdit()) {
                String text = tObject.getText(STRINGS[33]);
                if (Widgets.confirm(STRINGS[15] + text)) {
                    reloadIf(app.Startup.sessionStore.remove(app.EventType.ACCESSLIST, Integer.valueOf(tObject.getInt(STRINGS[23]))));
                }
            }
        } catch (IllegalArgumentException e) {
            throw passThrough(e);
        }
    }

    @Override // shop.BasePage
    protected void createControls(Composite composite, TObject tObject) {
        new AccessDetailForm(this, Widgets.createGroup(composite, STRINGS[20], 1), new String[]{STRINGS[14], STRINGS[21], STRINGS[10]}, tObject);
    }

    // Returns the given exception unchanged so it can be rethrown
    private static IllegalArgumentException passThrough(IllegalArgumentException e) {
        return e;
    }
}
