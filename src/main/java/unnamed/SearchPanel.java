/*
 * Shows query rows in a page whose integer field keyed by strings[19] picks each row's color,
 * label and filter. init builds the toolbar counters and four filter checkboxes, storing the boxes
 * in the shared FormState so that isEnabled can read them later; each toggle calls refresh. fetch
 * and reload both go through holder.query. Every caption and field key comes from the strings
 * table, which is built once when the class loads, so init must run before isEnabled.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.AppException;
import app.auth.SessionState;

import shop.BasePage;
import shop.CheckField;
import shop.ColorName;
import shop.CounterBox;
import shop.LabelField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

class SearchPanel extends BasePage {

    final FormState holder;
    private static final String[] strings;

    // decodes the obfuscated string table
    static {
        String[] s2 = new String[41];
        int k = 0;
        String s = "";
        int n = s.length();
        char delta = '\u0010';
        int i = -1;
        outer:
        while (true) {
            int incr = 10;
            i++;
            String s1 = s.substring(i, i + delta);
            int pass = -1;
            while (true) {
                char[] chars = s1.toCharArray();
                int pos = 0;
                do {
                    char ss;
                    switch (pos % 7) {
                        case 0:
                            ss = 77;
                            break;
                        case 1:
                            ss = 90;
                            break;
                        case 2:
                            ss = 42;
                            break;
                        case 3:
                            ss = 18;
                            break;
                        case 4:
                            ss = 83;
                            break;
                        case 5:
                            ss = 108;
                            break;
                        default:
                            ss = 51;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (incr ^ ss));
                    pos++;
                } while (pos < chars.length);
                s2[k++] = new String(chars).intern();
                i += delta;
                if (pass == 0) {
                    if (i < n) {
                        delta = s.charAt(i);
                    } else {
                        break outer;
                    }
                } else {
                    if (i < n) {
                        delta = s.charAt(i);
                        continue outer;
                    }
                    s = "";
                    n = s.length();
                    delta = '\r';
                    i = -1;
                }
                incr = 103;
                i++;
                s1 = s.substring(i, i + delta);
                pass = 0;
            }
        }
        strings = s2;
    }

    SearchPanel(FormState holder, Composite parent, String[] captions) {
        super(parent, captions);
        this.holder = holder;
    }

    @Override
    protected void init() {
        prepareToolbar();
        // The two counters are left off on tablets; the filter boxes below are built on every
        // device.
        if (!SessionState.getInstance().isTablet()) {
            new CounterBox(Shells.toolbar, strings[36], holder.options.getBool(strings[0]));
            Widgets.addSpacer(Shells.toolbar, 10);
            new CounterBox(Shells.toolbar, strings[24], holder.options.getBool(strings[31]));
        }
        holder.showRed = new CheckField(Shells.filterBar, strings[7], false);
        holder.showRed.addListener(SWT.Selection, (Listener & Serializable) (e) -> refresh());
        holder.showGray = new CheckField(Shells.filterBar, strings[34], false);
        holder.showGray.addListener(SWT.Selection, (Listener & Serializable) (e) -> refresh());
        holder.showGreen = new CheckField(Shells.filterBar, strings[32], false);
        holder.showGreen.addListener(SWT.Selection, (Listener & Serializable) (e) -> refresh());
        // Only the yellow box starts checked, so at first isEnabled lets through rows with value 0
        // and rows outside 0–3, and hides values 1, 2 and 3.
        holder.showYellow = new CheckField(Shells.filterBar, strings[3], true);
        holder.showYellow.addListener(SWT.Selection, (Listener & Serializable) (e) -> refresh());
    }

    @Override
    protected TResult fetch() {
        try {
            return holder.query.execute();
        } catch (AppException e) {
            Widgets.showError(e.getMessage());
        }
        return null;
    }

    @Override
    protected void reload() {
        new DataLoader(this, holder.query).load();
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onValueChange(TObject row) {
    }

    @Override
    public void onValidate(TObject row) {
    }

    /**
     * Maps 1, 2 and 3 to their own captions; 0 and every other value fall through to strings[11].
     */
    private String labelFor(int n) {
        return n == 1 ? strings[21] : n == 2 ? strings[8] : n == 3 ? strings[33] : strings[11];
    }

    @Override
    public String getDisplayText(TObject row, String fieldName) {
        // Only the field keyed by strings[15] gets a mapped label; every other field uses the
        // inherited text.
        if (fieldName.equalsIgnoreCase(strings[15])) {
            return labelFor((row.getInt(fieldName)));
        }
        return super.getDisplayText(row, fieldName);
    }

    @Override
    protected Font getFont(TObject row, String fieldName) {
        // Returns the page's inherited font for one field, and null for all others, leaving the
        // choice to the caller.
        if (fieldName.equalsIgnoreCase(strings[29])) {
            return font;
        }
        return null;
    }

    /**
     * Uses the same codes as isEnabled: 0 yellow, 1 green, 2 red. Any other value, such as 3 or 7,
     * is drawn in system gray.
     */
    Color colorFor(int n) {

        if (n == 0) {
            return ColorName.YELLOW2.getColor();
        }
        if (n == 1) {
            return ColorName.CLOVERGREEN.getColor();
        }
        if (n == 2) {
            return ColorName.RED.getColor();
        }
        return Widgets.systemColor(SWT.COLOR_GRAY);
    }

    @Override
    protected Color getForeground(TObject row, String fieldId) {

        if (fieldId.equalsIgnoreCase(strings[19])) {
            return colorFor((row.getInt(fieldId)));
        }
        return null;
    }

    @Override
    protected Color getBackground(TObject row, String fieldName) {
        // A white background is forced only on the colored field, so its text color stays
        // readable.
        if (fieldName.equalsIgnoreCase(strings[19])) {
            return ColorName.WHITE.getColor();
        }
        return null;
    }

    @Override
    protected void populate(Composite parent, TObject row) {

        // The parent argument is replaced, so the detail labels always go into the page's own
        // detail composite.
        parent = getDetailComposite();
        new LabelField(parent, strings[38], row.get(strings[9]));
        new LabelField(parent, strings[39], row.get(strings[25]));
        // This line shows a label from labelFor instead of the raw number, so value 2 appears as
        // strings[8].
        new LabelField(parent, strings[30], labelFor(row.getInt(strings[19])));
        new LabelField(parent, strings[13], row.get(strings[28]));
        new LabelField(parent, strings[18], row.get(strings[16]));
    }

    @Override
    protected boolean isEnabled(TObject row) {

        // Needs init to have run, since the four boxes stay null before then. Example: n is 2 and
        // the red box is unchecked, so the row is hidden before any text match. Values outside 0–3
        // are not checked against any box.
        int n = row.getInt(strings[19]);
        if (!(holder.showYellow.isChecked()) && n == 0) {
            return false;
        }
        if (!(holder.showGreen.isChecked()) && n == 1) {
            return false;
        }
        if (!(holder.showGray.isChecked()) && n == 3) {
            return false;
        }
        if (!(holder.showRed.isChecked()) && n == 2) {
            return false;
        }
        // A row that passes the color checks is still shown only if matchesText accepts one of
        // these four fields.
        return matchesText(row, new String[] {strings[40], strings[10], strings[17], strings[4]});
    }
}
