/*
 * Server group page that loads, inserts, deletes and saves settings through the session held in
 * the server context, showing each ServiceException as an error. Time formatting applies to one
 * column, and other columns go to the base page. Selecting a row shows a group holding a server
 * group table built from five fields of the row.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.ConfigFlag;
import shop.Widgets;
import shop.func.DateUtil;
import tobject.TObject;
import tobject.TResult;

/**
 * Server group panel.
 */
class ServerGroupPanel extends BasePage {
    private static final String[] strings;

    // unpacks the string table from two packed blocks
    static {
        int index = 0;
        int t = -1;
        String[] values = new String[11];
        String data = "";
        int dataLength = "".length();
        char size = '\n';
        int key = 36;
        boolean last = false;
        while (true) {
            // Slices are length-prefixed: the starting size covers the first slice, and after each
            // slice the char at the new position gives the next length.
            char[] c = data.substring(++t, t + size).toCharArray();
            int i = 0;
            do {
                // Each char is XORed with the block key combined with a value picked by its
                // position modulo 7.
                c[i] = (char)(c[i] ^ (key ^ (i % 7 == 0 ? 31
                        : i % 7 == 6 ? 78
                        : i % 7 == 5 ? 120
                        : i % 7 == 4 ? 19
                        : i % 7 == 3 ? 35
                        : i % 7 == 2 ? 90
                        : 117)));
                i++;
            } while (i < c.length);
            values[index++] = new String(c).intern();
            if ((t += size) < dataLength) {
                size = data.charAt(t);
                continue;
            }
            // After the first block the loop reloads data, size and key for the second block and
            // sets last, so it ends once that block is used up.
            if (last)
                break;
            data = "";
            dataLength = "".length();
            size = '\b';
            t = -1;
            key = 37;
            last = true;
        }
        strings = values;
    }

    final ServerContext holder;

    ServerGroupPanel(ServerContext holder, Composite root, String[] headers) {
        super(root, headers);
        this.holder = holder;
    }

    @Override
    protected void initView() {
        loadRows();
    }

    @Override
    protected void addColumns() {
        holder.session.setMode(Mode.SERVERGROUP);
    }

    @Override
    protected TResult loadResult() {
        try {
            return holder.session.getServerGroups();
        } catch (ServiceException ex) {
            Widgets.showError(ex.getMessage());
            // The error is shown and null returned, so the exception never reaches the base page.
            return null;
        }
    }

    @Override
    protected TObject createRootObject() {
        return holder.session.getObject(strings[3]);
    }

    @Override
    protected void openEditor() {
        new ServerGroupEditor(this, holder.session).open();
    }

    @Override
    protected boolean isEditable(TObject row) {
        return true;
    }

    @Override
    public String getValue(TObject row, String column) {
        // Only the column matching strings[4], ignoring case, is formatted as a time; other
        // columns use the base page's value.
        return column.equalsIgnoreCase(strings[4])
                ? DateUtil.formatTime(row.get(column))
                : super.getValue(row, column);
    }

    @Override
    public void saveSettings() {
        try {
            // The reader is built inside the try, so a failure while building it is shown as an
            // error too.
            ServerGroupReader reader = new ServerGroupReader(holder.session);
            // The value saved under strings[10] is read from the result's strings[0] field, and
            // only when a result exists.
            if (reader.hasResult())
                saveValue(strings[10], reader.getResult().get(strings[0]));
        } catch (ServiceException ex) {
            Widgets.showError(ex.getMessage());
        }
    }

    @Override
    public void insertEntry(TObject row) {
        try {
            reloadIf(new ServerGroupEntryBuilder(holder.session, row).build());
        } catch (ServiceException ex) {
            Widgets.showError(ex.getMessage());
        }
    }

    @Override
    public void deleteEntry(TObject row) {
        String header = row.getText(strings[0]);
        // The prompt joins strings[6] with the row's header text; the session call runs only after
        // confirmation.
        if (Widgets.confirm(strings[6] + header)) {
            try {
                // The page reloads only when the call for this row's strings[0] value reports ok.
                reloadIf(holder.session.findServerGroup(row.get(strings[0])).isOk());
            } catch (ServiceException ex) {
                Widgets.showError(ex.getMessage());
            }
        }
    }

    @Override
    protected void buildDetail(Composite parent, TObject row) {
        Composite root = Widgets.createGroup(parent, strings[7], 1);
        // These five keys, in this order, are handed to the table, and the NO_DETAILS flag is
        // passed with them.
        String[] keys = new String[]{
                strings[1],
                strings[8],
                strings[5],
                strings[2],
                strings[9]
        };
        new ServerGroupTable(this, root, keys, EnumSet.of(ConfigFlag.NO_DETAILS), row);
    }
}
