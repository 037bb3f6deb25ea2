/*
 * Shows access-list entries as a table page: it fills each entry with counts from the session
 * store, formats and colours cells, filters rows by a type field and a text search, and opens
 * dialogs to add, edit, delete or show details of entries. Every column name, label and message
 * comes from the STRINGS table built once when the class loads. It shares state with its host tab:
 * init assigns host.actionItem and host.typeFilter, refreshEnabled reads the first and
 * matchesFilter reads the second. The host's context decides whether editing actions are offered.
 */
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
    /**
     * Holds 38 slots, filled by the static block, which all later code reads by fixed index.
     */
    private static final String[] STRINGS;

    static {
        // Decodes the string table: the first block uses key 100, the second key 126
        String[] strings = new String[38];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Only the first part takes its length from this starting value; each later part's length
        // is the character that follows the previous part.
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
                // The mask repeats every 7 positions and is combined with the current block's key,
                // so the same stored character gives different output at different positions in a
                // part.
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
            // When the first block runs out, the loop switches once to the second block with a new
            // key and starting length; lastBlock makes the end of that second block stop the loop.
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

    AccessListPanel(AccessListTab owner, Composite composite, String[] columns) {
        this.host = owner;
        super(composite, columns);
    }

    @Override // shop.BasePage
    protected void init() {
        try {
            addDefaultItems();
            // host.actionItem is assigned only on this branch, and refreshEnabled reads it later.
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
        // The filter field offers values from host.types, queried on one field; each selection in
        // it calls refresh.
        this.host.typeFilter = new TextField(Shells.filterArea, new QueryBuilder(this.host.types).withField(STRINGS[8]));
        this.host.typeFilter.addListener(SWT.Selection, (Listener & Serializable) event -> refresh());
    }

    @Override // shop.BasePage
    protected TResult mergeAccessData() {
        // Each entry is matched by its STRINGS[24] value against both count results, and the
        // matched count is written onto the entry. A missing match writes 0, so an entry with no
        // row in counts gets 0 under STRINGS[18]. The entries result itself is changed and
        // returned.
        TResult counts = app.Startup.sessionStore.primaryCounts();
        TResult entries = app.Startup.sessionStore.accessList();
        TResult otherCounts = app.Startup.sessionStore.secondaryCounts();
        String[] flags = StringTable.flags();
        Iterator<TObject> it = entries.iterator();
        while (it.hasNext()) {
            TObject next = it.next();
            TObject count = counts.searchObj(STRINGS[4], next.get(STRINGS[24]));
            try {
                next.put(STRINGS[18], count.isEmpty() ? 0 : count.getInt(STRINGS[5]));
                TObject otherCount = otherCounts.searchObj(STRINGS[25], next.get(STRINGS[24]));
                next.put(STRINGS[30], otherCount.isEmpty() ? 0 : otherCount.getInt(STRINGS[30]));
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
            // The action item is enabled only when rows().count for column STRINGS[3] with an
            // empty string returns more than zero.
            this.host.actionItem.setEnabled(rows().count(STRINGS[3], "") > 0);
        } catch (IllegalArgumentException e) {
            throw passThrough(e);
        }
    }

    @Override // shop.BasePage
    public String formatValue(TObject entry, String column) {
        try {
            // Column names are compared ignoring case and tried in order: a time column, a yes/no
            // column, a type lookup, then the plain value.
            if (column.equalsIgnoreCase(STRINGS[17])) {
                return shop.func.DateUtil.formatTime(entry.get(column));
            }
        } catch (IllegalArgumentException e) {
            throw passThrough(e);
        }
        try {
            if (column.equalsIgnoreCase(STRINGS[13])) {
                return yesNo(entry.getBool(column));
            }
        } catch (IllegalArgumentException e2) {
            throw passThrough(e2);
        }
        try {
            if (column.equalsIgnoreCase(STRINGS[12])) {
                // Finds the host.types row whose STRINGS[26] equals the cell value and shows that
                // row's STRINGS[6] field.
                return this.host.types.searchObj(STRINGS[26], entry.get(column)).get(STRINGS[6]);
            }
        } catch (IllegalArgumentException e3) {
            throw passThrough(e3);
        }
        try {
            // Column STRINGS[27] is shown blank for entries whose STRINGS[3] is 3; for example, an
            // entry with STRINGS[3] equal to 2 shows its raw value.
            return (column.equalsIgnoreCase(STRINGS[27]) && entry.getInt(STRINGS[3]) == 3) ? "" : entry.get(column);
        } catch (IllegalArgumentException e4) {
            throw passThrough(e4);
        }
    }

    @Override // shop.BasePage
    protected Color colorFor(TObject entry, String column) {
        try {
            // A boolean column is coloured by its own flag. Column STRINGS[36] counts as set when
            // its text is longer than two characters, so "abc" is set and "ab" is not. Every other
            // column returns null.
            if (column.equalsIgnoreCase(STRINGS[35])) {
                return flagColor(entry.getBool(column));
            }
            try {
                if (column.equalsIgnoreCase(STRINGS[36])) {
                    return flagColor(entry.get(column).length() > 2);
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
    protected boolean matchesFilter(TObject entry) {
        // An unset filter skips the type check. Otherwise an entry whose STRINGS[3] differs from
        // the chosen value is excluded before the text search over three columns.
        if (!this.host.typeFilter.isUnset()) {
            int value = this.host.typeFilter.getIntValue();
            try {
                if (entry.getInt(STRINGS[3]) != value) {
                    return false;
                }
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
        }
        return matchesSearch(entry, new String[]{STRINGS[19], STRINGS[31], STRINGS[24]});
    }

    @Override // shop.BasePage
    public void confirmChanges() {
        AddAccessDialog dialog = new AddAccessDialog();
        try {
            // After the add dialog succeeds, the new entry is selected by its STRINGS[24] value.
            // If its STRINGS[3] is 3, the counter is reset, as the tool item also does.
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
    public void applyResult(TObject entry) {
        // The page reloads only when the value returned by the edit dialog's open call says to.
        reloadIf(new EditAccessDialog(entry).open());
    }

    @Override // shop.BasePage
    public void onSelect(TObject entry) {
        try {
            if (this.host.context.canEdit()) {
                String text = entry.getText(STRINGS[33]);
                // Removal needs edit rights and a confirmation that includes the entry's
                // STRINGS[33] text. It deletes by the entry's STRINGS[23] number under the
                // access-list event type and reloads according to the store's result.
                if (Widgets.confirm(STRINGS[15] + text)) {
                    reloadIf(app.Startup.sessionStore.remove(app.EventType.ACCESSLIST, Integer.valueOf(entry.getInt(STRINGS[23]))));
                }
            }
        } catch (IllegalArgumentException e) {
            throw passThrough(e);
        }
    }

    @Override // shop.BasePage
    protected void createControls(Composite composite, TObject entry) {
        // Builds a one-column detail group for the entry showing three of its fields.
        new AccessDetailForm(this, Widgets.createGroup(composite, STRINGS[20], 1), new String[]{STRINGS[14], STRINGS[21], STRINGS[10]}, entry);
    }

    // Returns the given exception unchanged so it can be rethrown
    private static IllegalArgumentException passThrough(IllegalArgumentException e) {
        return e;
    }
}
