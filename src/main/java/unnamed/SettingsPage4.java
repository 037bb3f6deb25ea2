/*
 * A polling table page for a settings view, with a numeric filter and a read-only detail form.
 * init builds the header, stores a filter field on the host view, then creates the table and
 * starts polling. fetchResult queries by the filter's number when one is entered, and otherwise by
 * the session's joined values. formatValue and colorFor style cells by column, and buildForm fills
 * a detail form from the selected row. Every column name and label is taken from the static string
 * table.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import app.data.Queries;

import app.auth.SessionState;

import shop.BasePage;
import shop.DateFormats;
import shop.Widgets;
import shop.LabelField;
import shop.QueryBuilder;
import shop.ResultDialog;
import shop.TextField;
import shop.func.DateUtil;

import tobject.TObject;
import tobject.TResult;

class SettingsPage4 extends BasePage
{
    final SettingsView host;
    private static final String[] strings;
    
    SettingsPage4(final SettingsView view, final Composite composite, final String[] titles, final EnumSet set) {
        super(composite, titles, set);
        this.host = view;
    }
    
    @Override
    protected void init() {
        this.createHeader();
        // The filter field lives on the host view rather than this page, so fetchResult reads it
        // through host.
        this.host.filterField = new TextField(Shells.current, new QueryBuilder(this.host.model.source).add(strings[2]));
        // The lambda is cast to Listener & Serializable so the listener object is also
        // serializable; each selection reloads the table.
        this.host.filterField.addListener(SWT.Selection, (Listener & Serializable)(event -> this.reload(true)));
        this.createTable();
        this.startPolling(strings[5], 20000);
    }
    
    @Override
    protected TResult fetchResult() {
        TResult result;
        // Falls back to the session query when the field has not been created yet or holds no
        // input.
        if (this.host.filterField != null && !this.host.filterField.isEmpty()) {
            result = Queries.byId(this.host.filterField.getNumber().intValue());
        }
        else {
            result = Queries.forSession(SessionState.getInstance().getJoinedValues());
        }
        return result;
    }
    
    @Override
    public String formatValue(final TObject row, final String column) {
        // Column names are matched ignoring case, so the table's header spelling need not match
        // the string table exactly.
        if (column.equalsIgnoreCase(strings[19])) {
            return DateUtil.formatDate(row.get(column));
        }
        if (column.equalsIgnoreCase(strings[13])) {
            return row.get(column).toUpperCase();
        }
        return row.get(column);
    }
    
    @Override
    protected Color colorFor(final TObject row, final String column) {
        if (column.equalsIgnoreCase(strings[12])) {
            return Colors.highlight;
        }
        // Returns null for every column except the single highlighted one.
        return null;
    }
    
    @Override
    protected void refresh() {
        new RefreshJob(this).start();
    }
    
    @Override
    protected boolean hasRequiredFields(final TObject row) {
        // Passes four column names from the string table to hasValues.
        return this.hasValues(row, new String[] { strings[1], strings[25], strings[14], strings[15] });
    }
    
    @Override
    public void onReset() {
    }
    
    @Override
    public void onLoad(final TObject row) {
    }
    
    @Override
    public void submit(final TObject row) {
        // The notice and the reload happen only when confirm returns true.
        if (Widgets.confirm(strings[11])) {
            this.notifyResult();
            this.reload(true);
        }
    }
    
    private void notifyResult() {
        // The notice is built from the page's current result.
        new ResultNotice(this, "", strings[24], this.getResult()).open();
    }
    
    @Override
    protected void buildForm(final Composite composite, final TObject row) {
        final Composite form = this.getFormArea();
        Widgets.setSpan(DateFormats.addField(form, row, strings[20]), 2);
        new LabelField(form, strings[7], DateUtil.formatDate(row.get(strings[19])));
        new LabelField(form, strings[8], row.get(strings[0]));
        PanelHost.getState();
        new LabelField(form, strings[21], row.get(strings[16]));
        Widgets.addLabel(form, strings[3]);
        final Text text = new Text(form, SWT.MULTI | SWT.WRAP | SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        text.setText(row.get(strings[22]));
        Widgets.setHeightHint(text, 40);
        // The panel state is replaced with a fresh one-element array only when ResultDialog
        // reports a context id.
        if (ResultDialog.getContextId() != null) {
            PanelHost.setState(new int[1]);
        }
    }
    
    // Decodes the string table from two packed sources, each chunk prefixed by its length.
    static {
        // There are 26 slots, and the highest index read elsewhere is 25.
        final String[] decoded = new String[26];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 7;
        int pos = -1;
        // The first source decodes with key 81, and the second source uses 57.
        int key = 81;
        boolean secondPart = false;
        while (true) {
            pos++;
            final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask depends only on the character's position within its chunk, cycling
                // through seven values.
                switch (index % 7) {
                    case 0: {
                        mask = 32;
                        break;
                    }
                    case 1: {
                        mask = 108;
                        break;
                    }
                    case 2: {
                        mask = 124;
                        break;
                    }
                    case 3: {
                        mask = 121;
                        break;
                    }
                    case 4: {
                        mask = 86;
                        break;
                    }
                    case 5: {
                        mask = 64;
                        break;
                    }
                    default: {
                        mask = 69;
                        break;
                    }
                }
                // For example, at index 8 the position is 8 % 7 = 1, so the mask is 108, and with
                // key 81 the character is XORed with 81 ^ 108 = 61.
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // The character after a chunk gives the next chunk's length, and the pos++ at the loop
            // top skips it.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                if (!secondPart) {
                    key = 81;
                }
                continue;
            }
            // The loop ends only after the second source has been used up.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            // The second source has its own first chunk length and key.
            chunkLength = 15;
            pos = -1;
            key = 57;
            secondPart = true;
        }
        // The table is assigned only once it is filled, so the class never holds a partly built
        // one.
        strings = decoded;
    }
}
