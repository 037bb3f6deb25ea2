/*
 * Shows the owner context's records as a table page. Each row that lacks a certain key gets a
 * button that passes the row's record to the owner's handler for editing. Cells are formatted by
 * column name, and a footer label joins two summary values. Callbacks read and mutate shared state
 * on the owner (its result and handler), and resolveResult relies on owner.read() having refreshed
 * that result first.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import tobject.TObject;
import tobject.TResult;

class EditableTableTab extends shop.BasePage {

    final EditorContext owner;

    private static final String[] strings;

    // Decodes the string table from two encoded blocks of length-prefixed chunks
    static {
        String[] values = new String[20];
        int count = 0;
        String value = "";
        int index = value.length();
        char c = '#';
        int start = -1;
        int mask = 117;
        boolean lastPart = false;
        while (true) {
            start++;
            String unit = value.substring(start, start + c);
            char[] charArray = unit.toCharArray();
            int j = 0;
            do {
                int initialValue;
                switch (j % 7) {
                    case 0: initialValue = 58; break;
                    case 1: initialValue = 57; break;
                    case 2: initialValue = 38; break;
                    case 3: initialValue = 114; break;
                    case 4: initialValue = 121; break;
                    case 5: initialValue = 56; break;
                    default:  initialValue = 122; break;
                }
                charArray[j] ^= (mask ^ initialValue);
                j++;
            } while (j < charArray.length);
            values[count++] = new String(charArray).intern();
            // Skips past the chunk so that the character at the new position gives the next
            // chunk's length.
            start += c;
            if (start < index) {
                c = value.charAt(start);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Switches to the second block with its own first-chunk length and mask, and decodes
            // it once before the loop ends.
            lastPart = true;
            value = "";
            index = value.length();
            c = ' ';
            start = -1;
            mask = 87;
        }
        strings = values;
    }


    EditableTableTab(EditorContext owner, Composite parent, String[] columns, EnumSet cellOptions) {
        // Set before the base constructor runs so overridden callbacks can use it
        this.owner = owner;
        super(parent, columns, cellOptions);
    }

    @Override
    protected void buildLayout() {
        createTable();
    }

    @Override
    protected TResult resolveResult() {
        owner.read();
        // A null or empty result is returned untouched, so the extra column is added only when
        // there is at least one row.
        if (owner.result==null || owner.result.isEmpty()) return owner.result;
        owner.result.addColumn(strings[15],"");
        return owner.result;
    }

    @Override
    protected void showPopup() {
        new shop.TaskRunner(this, strings[4],"").run();
    }

    @Override
    protected boolean isRowEditable(TObject item) {
        return true;
    }

    @Override
    protected void createTableEditor() {
        for (TableItem item:this.getTable().getItems()) {
            TObject data = (TObject)item.getData();
            // Rows whose record has this key get no edit button.
            if (data.has(strings[17])) continue;
            Button editButton = shop.Widgets.createButton(this.getTable(), "");
            // The lambda captures this row's record, so each button edits its own row; the
            // intersection cast makes the listener serializable.
            editButton.addListener(SWT.Selection, (Listener & Serializable)(event) -> owner.handler.edit(data));
            addEditor(20, editButton, item, strings[9]);
        }
    }

    @Override
    public String formatCell(TObject row, String column) {
        // Only the first matching column applies; names compare case-insensitively, and other
        // columns show the raw value.
        if(column.equalsIgnoreCase(strings[3])){
            // Shows one of two fixed labels, chosen by a boolean field of the row rather than by
            // the column's own value.
            return row.getBool(strings[5])?strings[6]:strings[19];
        }
        if(column.equalsIgnoreCase(strings[14])){
            return shop.func.DateUtil.formatDate(row.get(column));
        }
        if(column.equalsIgnoreCase(strings[11])){
            return shop.func.FormatUtil.format(row.get(column), shop.func.FormatUtil.DEFAULT_FORMAT);
        }
        return row.get(column);
    }

    @Override
    public void onActivate() {
    }

    @Override
    protected void addTotalRow(Composite viewer, TObject summary) {
        Composite panel = getFooter();
        new shop.LabelField(panel, strings[8], summary.get(strings[7])+summary.get(strings[2]));
    }
    @Override
    public void onRowAdded(TObject item) {
    }

    @Override
    public void onRowRemoved(TObject item) {
    }

}
