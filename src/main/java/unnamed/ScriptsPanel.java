/*
 * Script list page whose loading, root object, settings, insertion and deletion all go through the
 * session held in the shared panel context. Each ServiceException is shown as an error and not
 * passed on. Selecting a row builds a detail area: a copy button plus a read-only text filled with
 * the row's child lines. The text widget is stored on the context, and the copy button reads it
 * from there.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import shop.BasePage;
import shop.Widgets;
import shop.func.DateUtil;
import tobject.TObject;
import tobject.TResult;

/**
 * Script list panel.
 */
class ScriptsPanel extends BasePage {
    private static final String[] strings;

    // unpacks the string table from two packed blocks
    static {
        int index = 0;
        int t = -1;
        String[] values = new String[17];
        String data = "";
        int dataLength = "".length();
        char size = '\b';
        int key = 114;
        boolean last = false;
        while (true) {
            // The data is read as length-prefixed slices: the first slice uses the starting size,
            // and after each slice the char at the new position gives the next slice's length.
            char[] c = data.substring(++t, t + size).toCharArray();
            int i = 0;
            do {
                // Each char is XORed with the block key combined with a value that cycles with the
                // char's position modulo 7.
                c[i] = (char)(c[i] ^ (key ^ (i % 7 == 0 ? 99
                        : i % 7 == 1 ? 30
                        : i % 7 == 2 ? 37
                        : i % 7 == 3 ? 33
                        : i % 7 == 4 ? 8
                        : i % 7 == 5 ? 56
                        : 48)));
                i++;
            } while (i < c.length);
            // Slices from both blocks fill values in order, so the second block's strings follow
            // the first block's strings in the table.
            values[index++] = new String(c).intern();
            if ((t += size) < dataLength) {
                size = data.charAt(t);
                continue;
            }
            // When the first block runs out, the loop switches to the second block with its own
            // size and key and sets last, so it stops after that block.
            if (last)
                break;
            data = "";
            dataLength = "".length();
            size = '\f';
            t = -1;
            key = 10;
            last = true;
        }
        strings = values;
    }

    final PanelContext holder;

    ScriptsPanel(PanelContext holder, Composite root, String[] headers) {
        super(root, headers);
        this.holder = holder;
    }

    @Override
    protected void initView() {
        loadRows();
    }

    @Override
    protected void addColumns() {
        holder.session.setMode(Mode.SCRIPTS);
        holder.session.setMode(Mode.LINES);
    }

    @Override
    protected TResult loadResult() {
        try {
            return holder.session.getScriptsResult();
        } catch (ServiceException ex) {
            // The error is shown here and null is returned, so the exception never reaches the
            // base page.
            Widgets.showError(ex.getMessage());
            return null;
        }
    }

    @Override
    protected TObject createRootObject() {
        return holder.session.getObject(strings[15]);
    }

    @Override
    protected String getValue(TObject row, String column) {
        // Only the column matching strings[0], ignoring case, is formatted as a time; any other
        // column gives the raw field.
        return column.equalsIgnoreCase(strings[0]) ? DateUtil.formatTime(row.get(column))
                : row.get(column);
    }

    @Override
    protected void openEditor() {
        new ScriptOpener(this, holder.session).open();
    }

    @Override
    protected boolean isEditable(TObject row) {
        return true;
    }

    @Override
    public void saveSettings() {
        ListLoader reader = new ListLoader(holder.session);
        // A value is saved only when the loader has a result; the field under strings[12] is
        // stored under that same key.
        if (reader.hasResult())
            saveValue(strings[12], reader.getResult().get(strings[12]));
    }

    @Override
    public void insertEntry(TObject row) {
        try {
            reloadIf(new EntryBuilder(holder.session, row, true).build());
        } catch (ServiceException ex) {
            Widgets.showError(ex.getMessage());
        }
    }

    @Override
    public void deleteEntry(TObject row) {
        String header = row.getText(strings[12]);
        // Nothing happens unless the prompt made from strings[6] and the row's header text is
        // confirmed.
        if (Widgets.confirm(strings[6] + header)) {
            try {
                // The page reloads only when the session call for this row's strings[12] value
                // reports ok.
                reloadIf(holder.session.findScript(row.get(strings[12])).isOk());
            } catch (ServiceException ex) {
                Widgets.showError(ex.getMessage());
            }
        }
    }

    @Override
    protected void buildDetail(Composite parent, TObject row) {
        final String[] values = StringTable.getTable();
        Composite root = createContainer(1);
        // The intersection cast makes the lambda serializable, and the listener reads
        // holder.detailText when it fires, so it copies from the Text created just below.
        Widgets.createButton(root, 14).addListener(SWT.Selection,
                (Listener & Serializable) event -> Widgets.copyText(holder.detailText.getText()));
        String name = row.get(strings[1]).trim();
        holder.detailText = new Text(root,
                SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
        StringBuilder builder = new StringBuilder();
        try {
            TResult items = holder.session.getChildLines(row.get(strings[4]));
            for (TObject item : items) {
                String baseName = item.get(strings[9]).trim();
                // A line is left out when its strings[14] field is blank and its base name equals
                // the row's name ignoring case, or when its strings[10] field is blank and its
                // base name is empty.
                final boolean subBlock = item.get(strings[14]).trim().equals("") && baseName.equalsIgnoreCase(name)
                        || item.get(strings[10]).trim().equals("") && baseName.isEmpty();
                if (!subBlock) {
                    String text = item.get(strings[5]).trim();
                    builder.append(text).append(System.lineSeparator());
                }
            }
        } catch (ServiceException ex) {
            // On failure the lines gathered so far are still put into the text below.
            Widgets.showError(ex.getMessage());
        }
        holder.detailText.setText(builder.toString());
        Widgets.styleText(holder.detailText, SWT.ITALIC);
        GridData vLayout = new GridData(GridData.FILL_HORIZONTAL);
        // A fixed 300-pixel height hint stops the multi-line text from growing with its content.
        vLayout.heightHint = 300;
        holder.detailText.setLayoutData(vLayout);
    }
}
