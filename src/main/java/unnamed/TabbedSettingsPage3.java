/*
 * Builds an item editor with seven tabs, each holding a transfer panel that moves rows between
 * candidates fetched from the session and current choices read from the item's settings. The
 * constructor parses a settings entry into the `values` map, then fetches one single-column result
 * per tab. createContents later splits each stored value into that tab's right-hand list. On
 * commit, every panel's left-hand values are joined into `defaultObject`, then the right-hand
 * state is written over the same keys, each step followed by a status text from Checks2, while
 * flags from ConfigUtil and ResultDialog's context id switch several branches.
 */
package unnamed;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.ItemEditor;
import shop.ResultDialog;
import shop.TransferPanel;
import shop.Widgets;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class TabbedSettingsPage3 extends ItemEditor {
    /**
     * Filled once by the static initializer; every column name, tab title and label is read from
     * it by index, so entry n is the nth chunk decoded there.
     */
    private static final String[] keyTable;

    /**
     * Each tab has a final candidate result set in the constructor and a panel set in
     * createContents; the panels stay null until createContents runs, so both save methods need it
     * to have run first.
     */
    private final TResult firstTabResult;
    private TransferPanel firstTabPanel;
    private final TResult secondTabResult;
    private TransferPanel secondTabPanel;
    private final TResult thirdTabResult;
    private TransferPanel thirdTabPanel;
    private final TResult fourthTabResult;
    private TransferPanel fourthTabPanel;
    private final TResult fifthTabResult;
    private TransferPanel fifthTabPanel;
    private final TResult sixthTabResult;
    private TransferPanel sixthTabPanel;
    private final TResult seventhTabResult;
    private TransferPanel seventhTabPanel;

    /**
     * Supplies the title under keyTable[11] and the raw entry text under keyTable[56] that
     * loadEntries parses.
     */
    private final TObject settings;
    /**
     * Per-key strings merged by loadEntries and read by every tab builder to seed its right-hand
     * list.
     */
    private final TObject values = new TObject();


    public TabbedSettingsPage3(Session2 session, TObject settings) throws ServiceException {
        super(session);
        this.settings = settings;
        // Must follow the assignment of `settings`, which it reads, and precede the tab builders,
        // which read `values`.
        loadEntries();


        // Projects the fetched rows down to one column, then calls replaceWithRow with a row whose
        // only field is that same column set to the empty string; the other six tabs repeat this
        // with their own column.
        this.firstTabResult = session.fetchFirstRows().projectColumns(new String[]{keyTable[47]});
        this.firstTabResult.replaceWithRow(new TObject().put(keyTable[47], ""));

        this.secondTabResult = session.fetchSecondRows(true).projectColumns(new String[]{keyTable[12]});
        // Read once here; when null, the constructor clears ResultDialog's context id at the end.
        String[] anyList = ConfigUtil.getFlags();
        this.secondTabResult.replaceWithRow(new TObject().put(keyTable[12], ""));

        this.thirdTabResult = session.fetchThirdRows().projectColumns(new String[]{keyTable[58]});
        this.thirdTabResult.replaceWithRow(new TObject().put(keyTable[58], ""));

        this.fourthTabResult = session.fetchFourthRows().projectColumns(new String[]{keyTable[48]});
        this.fourthTabResult.replaceWithRow(new TObject().put(keyTable[48], ""));

        this.fifthTabResult = session.fetchFifthRows().projectColumns(new String[]{keyTable[54]});
        this.fifthTabResult.replaceWithRow(new TObject().put(keyTable[54], ""));

        this.sixthTabResult = session.fetchSixthRows().projectColumns(new String[]{keyTable[32]});
        this.sixthTabResult.replaceWithRow(new TObject().put(keyTable[32], ""));

        this.seventhTabResult = session.fetchSeventhRows().projectColumns(new String[]{keyTable[61]});
        this.seventhTabResult.replaceWithRow(new TObject().put(keyTable[61], ""));

        setSecondaryText(keyTable[4]);

        String title = settings.get(keyTable[11]);
        // The primary text is the keyTable[50] prefix followed directly by the item's title.
        setPrimaryText(keyTable[50] + title);

        if (anyList == null) {
            ResultDialog.setContextId("");
        }
    }

    /**
     * Walks the parsed entries in order and stores each value under its key in `values`. A value
     * in which the case-insensitive pattern keyTable[37] is found anywhere is stored as an empty
     * string. With non-null flags, duplicate keys are concatenated with no separator, so entries
     * (a,"x") then (a,"y") leave a="xy"; with null flags only the first entry is read.
     */
    private void loadEntries() throws ServiceException {
        String[] anyList = ConfigUtil.getFlags();
        Iterator iterator = Checks2.parseEntries(settings.get(keyTable[56])).iterator();
        while (iterator.hasNext()) {
            TObject entry = (TObject) iterator.next();
            String key = entry.get(keyTable[44]);
            String value = entry.get(keyTable[16]);

            Pattern pattern = Pattern.compile(keyTable[37], Pattern.CASE_INSENSITIVE);
            // A null entry value makes matcher throw NullPointerException.
            Matcher matcher = pattern.matcher(value);

            if (matcher.find()) {
                value = "";
            }

            // The join uses an empty separator, so repeated values are simply appended.
            if (values.hasKey(key)) {
                values.put(key, values.get(key) + "" + value);

                // With null flags the concatenation just written is replaced by the latest value
                // alone.
                if (anyList == null) {
                    values.put(key, value);
                }
            } else {
                values.put(key, value);
            }

            // With null flags the loop stops after its first entry.
            if (anyList == null) {
                break;
            }
        }
    }

    @Override
    public void createContents(Composite container) {
        // Tabs are added in a fixed order; SWT requires each control passed to setControl to have
        // the folder as its parent, which is why every builder gets tabFolder.
        TabFolder tabFolder = new TabFolder(container, SWT.NONE);
        tabFolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        TabItem tabFirst = new TabItem(tabFolder, SWT.NONE);
        tabFirst.setText(keyTable[51]);
        tabFirst.setControl(createFirstTab(tabFolder));

        TabItem tabSecond = new TabItem(tabFolder, SWT.NONE);
        tabSecond.setText(keyTable[66]);
        tabSecond.setControl(createSecondTab(tabFolder));

        TabItem tabThird = new TabItem(tabFolder, SWT.NONE);
        tabThird.setText(keyTable[49]);
        tabThird.setControl(createThirdTab(tabFolder));

        TabItem tabFourth = new TabItem(tabFolder, SWT.NONE);
        tabFourth.setText(keyTable[30]);
        tabFourth.setControl(createFourthTab(tabFolder));

        TabItem tabFifth = new TabItem(tabFolder, SWT.NONE);
        tabFifth.setText(keyTable[27]);
        tabFifth.setControl(createFifthTab(tabFolder));

        TabItem tabSixth = new TabItem(tabFolder, SWT.NONE);
        tabSixth.setText(keyTable[52]);
        tabSixth.setControl(createSixthTab(tabFolder));

        TabItem tabSeventh = new TabItem(tabFolder, SWT.NONE);
        tabSeventh.setText(keyTable[43]);
        tabSeventh.setControl(createSeventhTab(tabFolder));

        // A non-null context id sets the flags to a one-element array, so later getFlags calls in
        // the save methods return non-null and take those branches.
        if(ResultDialog.getContextId() != null) {
            ConfigUtil.setFlags(new String[1]);
        }
    }

    /**
     * The right-hand list is built from the stored value under keyTable[8], split by
     * MyShop.splitList, each piece wrapped in a row under keyTable[5]; the left side is
     * firstTabResult. createControls is called only after the panel field is set.
     */
    private Composite createFirstTab(Composite container) {
        Composite tab = Widgets.createComposite(container,1);

        TResult right = new TResult();
        MyShop.splitList(values.get(keyTable[8])).forEach(lefttext -> {
            right.add(new TObject().put(keyTable[5], lefttext));
        });

        firstTabPanel = new TransferPanel(tab, firstTabResult, right,
                new String[]{keyTable[41]}, keyTable[47], keyTable[31], keyTable[39]);

        firstTabPanel.createControls();

        return tab;
    }

    private Composite createSecondTab(Composite container) {
        Composite tab = Widgets.createComposite(container,1);

        TResult right = new TResult();
        // Same pattern as the first tab, reading keyTable[62] and keying rows by keyTable[29]; the
        // other tabs differ only in their indexes.
        MyShop.splitList(values.get(keyTable[62])).forEach(lefttext -> {
            right.add(new TObject().put(keyTable[29], lefttext));
        });

        secondTabPanel = new TransferPanel(tab,secondTabResult, right,
                new String[]{keyTable[2]}, keyTable[12], keyTable[67], keyTable[55]);

        secondTabPanel.createControls();
        return tab;
    }

    private Composite createThirdTab(Composite container) {
        Composite tab = Widgets.createComposite(container,1);

        TResult right = new TResult();
        MyShop.splitList(values.get(keyTable[15])).forEach(lefttext -> {
            right.add(new TObject().put(keyTable[34], lefttext));
        });

        thirdTabPanel = new TransferPanel(tab,
                thirdTabResult, right,
                new String[]{keyTable[21]},
                keyTable[58], keyTable[40], keyTable[28]);

        thirdTabPanel.createControls();

        return tab;
    }

    private Composite createFourthTab(Composite container) {
        Composite tab = Widgets.createComposite(container,1);

        TResult right = new TResult();
        // Unlike most tabs, these rows use the same column as the candidate result, keyTable[48],
        // while the panel is given keyTable[59].
        MyShop.splitList(values.get(keyTable[53])).forEach(lefttext -> {
            right.add(new TObject().put(keyTable[48], lefttext));
        });

        fourthTabPanel = new TransferPanel(tab, fourthTabResult, right,
                new String[]{keyTable[19]}, keyTable[59], keyTable[24],keyTable[6]);

        fourthTabPanel.createControls();

        return tab;
    }

    private Composite createFifthTab(Composite container) {
        Composite tab = Widgets.createComposite(container,1);

        TResult right = new TResult();
        MyShop.splitList(values.get(keyTable[25])).forEach(lefttext -> {
            right.add(new TObject().put(keyTable[13], lefttext));
        });

        fifthTabPanel = new TransferPanel(tab,
                fifthTabResult, right,
                new String[]{keyTable[20]},
                keyTable[54], keyTable[60], keyTable[26]);

        fifthTabPanel.createControls();
        return tab;
    }

    private Composite createSixthTab(Composite container) {
        Composite tab = Widgets.createComposite(container,1);

        TResult right = new TResult();
        MyShop.splitList(values.get(keyTable[64])).forEach(lefttext -> {
            right.add(new TObject().put(keyTable[22], lefttext));
        });

        sixthTabPanel = new TransferPanel(tab, sixthTabResult, right,
                new String[]{keyTable[38]}, keyTable[32], keyTable[35],keyTable[42]);

        sixthTabPanel.createControls();
        return tab;
    }

    private Composite createSeventhTab(Composite container) {
        Composite tab = Widgets.createComposite(container,1);

        TResult right = new TResult();
        MyShop.splitList(values.get(keyTable[36])).forEach(lefttext -> {
            right.add(new TObject().put(keyTable[57], lefttext));
        });

        seventhTabPanel = new TransferPanel(tab, seventhTabResult, right,
                new String[]{keyTable[17]}, keyTable[61],keyTable[68],keyTable[69]);

        seventhTabPanel.createControls();
        return tab;
    }

    /**
     * Writes each panel's right-hand state into `dest`. When a panel's right values contain an
     * empty string, a marker key gets "" and the right text is written only if flags are null;
     * otherwise the right text is always written. The keys written match those in saveJoinedLists,
     * so in commit they overwrite the joined lists except where a blank is present and flags are
     * non-null.
     */
    private void saveSelections(TObject dest) {
        String[] anyList = ConfigUtil.getFlags();
        // Carries the item's title into `dest` so it stays beside the saved lists.
        dest.put(keyTable[11], settings.get(keyTable[11]));

        if(firstTabPanel.getRightValues().contains("")) {
            dest.put(keyTable[10], "");

            if(anyList == null) {
                dest.put(keyTable[9], firstTabPanel.getRightText());
            }
        } else {
            dest.put(keyTable[9], firstTabPanel.getRightText());
        }

        if(secondTabPanel.getRightValues().contains("")) {
            dest.put(keyTable[63], "");

            if(anyList == null) {
                dest.put(keyTable[0], secondTabPanel.getRightText());
            }
        } else {
            dest.put(keyTable[0], secondTabPanel.getRightText());
        }

        if(thirdTabPanel.getRightValues().contains("")) {
            dest.put(keyTable[18], "");

            if(anyList == null) {
                dest.put(keyTable[7], thirdTabPanel.getRightText());
            }
        } else {
            dest.put(keyTable[7], thirdTabPanel.getRightText());
        }

        if(fourthTabPanel.getRightValues().contains("")) {
            dest.put(keyTable[33], "");

            if(anyList == null) {
                dest.put(keyTable[65], fourthTabPanel.getRightText());
            }
        } else {
            dest.put(keyTable[65], fourthTabPanel.getRightText());
        }

        if(fifthTabPanel.getRightValues().contains("")) {
            dest.put(keyTable[14], "");

            if(anyList == null) {
                dest.put(keyTable[23], fifthTabPanel.getRightText());
            }
        } else {
            dest.put(keyTable[23], fifthTabPanel.getRightText());
        }

        if(sixthTabPanel.getRightValues().contains("")) {
            dest.put(keyTable[1], "");

            if(anyList == null) {
                dest.put(keyTable[3], sixthTabPanel.getRightText());
            }
        } else {
            dest.put(keyTable[3], sixthTabPanel.getRightText());
        }

        // The last tab expresses the same rule by returning early: with a blank present and
        // non-null flags, keyTable[46] is left as it was.
        if(seventhTabPanel.getRightValues().contains("")) {
            dest.put(keyTable[45], "");

            if(anyList != null) {
                return;
            }
        }
        dest.put(keyTable[46], seventhTabPanel.getRightText());
    }

    /**
     * Writes each panel's left-hand values joined with no separator, so ["a","","b"] becomes "ab".
     * A blank in the list first writes "" under the key, which stays when flags are non-null and
     * is overwritten by the joined string when they are null.
     */
    private void saveJoinedLists(TObject dest) {
        String[] anyList = ConfigUtil.getFlags();
        dest.put(keyTable[11], settings.get(keyTable[11]));

        if(firstTabPanel.getLeftValues().contains("")) {
            dest.put(keyTable[9], "");

            if(anyList == null) {
                dest.put(keyTable[9], String.join("", firstTabPanel.getLeftValues()));
            }
        } else {
            dest.put(keyTable[9], String.join("", firstTabPanel.getLeftValues()));
        }

        if(secondTabPanel.getLeftValues().contains("")) {
            dest.put(keyTable[0], "");

            if(anyList == null) {
                dest.put(keyTable[0], String.join("", secondTabPanel.getLeftValues()));
            }
        } else {
            dest.put(keyTable[0], String.join("", secondTabPanel.getLeftValues()));
        }

        if(thirdTabPanel.getLeftValues().contains("")) {
            dest.put(keyTable[7], "");

            if(anyList == null) {
                dest.put(keyTable[7], String.join("", thirdTabPanel.getLeftValues()));
            }
        } else {
            dest.put(keyTable[7], String.join("", thirdTabPanel.getLeftValues()));
        }

        if(fourthTabPanel.getLeftValues().contains("")) {
            dest.put(keyTable[65], "");

            if(anyList == null) {
                dest.put(keyTable[65], String.join("", fourthTabPanel.getLeftValues()));
            }
        } else {
            dest.put(keyTable[65], String.join("", fourthTabPanel.getLeftValues()));
        }

        if(fifthTabPanel.getLeftValues().contains("")) {
            dest.put(keyTable[23], "");

            if(anyList == null) {
                dest.put(keyTable[23], String.join("", fifthTabPanel.getLeftValues()));
            }
        } else {
            dest.put(keyTable[23], String.join("", fifthTabPanel.getLeftValues()));
        }

        if(sixthTabPanel.getLeftValues().contains("")) {
            dest.put(keyTable[3], "");

            if(anyList == null) {
                dest.put(keyTable[3], String.join("", sixthTabPanel.getLeftValues()));
            }
        } else {
            dest.put(keyTable[3], String.join("", sixthTabPanel.getLeftValues()));
        }

        if(seventhTabPanel.getLeftValues().contains("")) {
            dest.put(keyTable[46], "");

            // Returning here leaves the "" just written under keyTable[46] in place.
            if(anyList != null) {
                return;
            }
        }
        dest.put(keyTable[46], String.join("", seventhTabPanel.getLeftValues()));
    }

    @Override
    protected boolean commit() {
        try {
            saveJoinedLists(defaultObject);
            setPrimaryText(Checks2.formatLeftState(defaultObject));
            saveSelections(defaultObject);
            setSecondaryText(Checks2.formatRightState(defaultObject));
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return false;
        }

        return true;
    }

    @Override
    protected boolean matches(TObject value) {
        // Always false, so no value is ever reported as a match.
        return false;
    }

    // Decodes the key table: each input is a run of length-prefixed chunks (the first chunk's
    // length is given separately), every chunk XOR-ed with a per-input key and a per-position key.
    static {
        // Sized for indexes 0 to 69, the highest used above. For input 0 the first chunk is chars
        // 0 to 6 (length 7); charIndex then moves to 7, whose char code gives the next chunk's
        // length L, and the next chunk starts at 8 and spans L chars.
        String[] decoded = new String[70];
        int decodedCount = 0;
        String decodedString;

        String[] inputs = {"", ""};
        int[] firstLengths = {7, 13};
        int[] inputKeys = {2, 21};
        int[] positionKeys = {6, 14, 125, 97, 32, 110, 122};

        for (int part = 0; part < inputs.length; part++) {
            String input = inputs[part];
            int inputLength = input.length();
            int chunkLength = firstLengths[part];
            int charIndex = -1;

            while (true) {
                charIndex++;
                String substring = input.substring(charIndex, charIndex + chunkLength);
                char[] chars = substring.toCharArray();
                int j = 0;

                do {
                    // For input 0 each char is XOR-ed with 2 ^ positionKeys[j % 7], so the
                    // position keys repeat every seven chars within a chunk.
                    chars[j] = (char) (chars[j] ^ (inputKeys[part] ^ positionKeys[j % 7]));
                    j++;
                } while (j < chars.length);

                decodedString = new String(chars);
                // Interning makes equal decoded strings share one instance.
                decodedString = decodedString.intern();

                decoded[decodedCount++] = decodedString;
                charIndex += chunkLength;
                if (charIndex >= inputLength) {
                    break;
                }
                chunkLength = input.charAt(charIndex);
            }
        }
        // Published only after both inputs are decoded, so every index is filled by the time the
        // class is used.
        keyTable = decoded;
    }
}
