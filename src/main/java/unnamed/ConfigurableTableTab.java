package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import shop.CounterBox;

import tobject.TObject;
import tobject.TResult;

class ConfigurableTableTab extends shop.BasePage {

    final ColumnEditorContext owner;

    private static final String[] strings;

    // Decodes the string table from two encoded blocks of length-prefixed chunks
    static {
        String[] values = new String[18];
        int count = 0;
        String value = "";
        int index = value.length();
        char c = '\u0004';
        int start = -1;
        int mask = 28;
        boolean lastPart = false;
        while (true) {
            start++;
            String unit = value.substring(start, start + c);
            char[] charArray = unit.toCharArray();
            int j = 0;
            do {
                int initialValue;
                switch (j % 7) {
                    case 0: initialValue = 114; break;
                    case 1: initialValue = 4; break;
                    case 2: initialValue = 70; break;
                    case 3: initialValue = 35; break;
                    case 4: initialValue = 23; break;
                    case 5: initialValue = 60; break;
                    default:  initialValue = 79; break;
                }
                charArray[j] ^= (mask ^ initialValue);
                j++;
            } while (j < charArray.length);
            values[count++] = new String(charArray).intern();
            start += c;
            if (start < index) {
                c = value.charAt(start);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            value = "";
            index = value.length();
            c = '\u0006';
            start = -1;
            mask = 92;
        }
        strings = values;
    }


    ConfigurableTableTab(ColumnEditorContext parent, Composite container, String[] columns, EnumSet options) {
        // Set before the base constructor runs so overridden callbacks can use it
        owner = parent;
        super(container, columns, options);
    }

    @Override
    protected void buildLayout() {
        createTable();
        owner.counter = new CounterBox(Shells.mainShell,strings[8],"").open();
        owner.counter.setTotal(100);
    }

    @Override
    protected TResult resolveResult() {
        owner.read();
        if (!(owner.result.isEmpty())) {
            owner.result.addColumn(strings[10],"");
        }
        return owner.result;
    }

    @Override
    protected void showPopup() {
        new shop.TaskRunner(this, strings[16],"").run();
    }

    @Override
    protected boolean isRowEditable(TObject item) {
        return true;
    }

    @Override
    protected void createTableEditor() {
        for (TableItem item:this.getTable().getItems()) {
            TObject data = (TObject)item.getData();
            if (data.has(strings[4])) continue;
            Button editButton = shop.Widgets.createButton(this.getTable(), "");
            editButton.addListener(SWT.Selection, (Listener & Serializable)(event) -> owner.handler.showDetails(data));
            addEditor(20, editButton, item, strings[14]);
        }
    }

    @Override
    public String formatCell(TObject row, String column) {
        if(column.equalsIgnoreCase(strings[3])){
            return shop.func.DateUtil.formatDate(row.get(column));
        }
        if(column.equalsIgnoreCase(strings[2])){
            return shop.func.FormatUtil.format(row.get(column), shop.func.FormatUtil.DEFAULT_FORMAT);
        }
        return row.get(column);
    }

    @Override
    public void onActivate() {
    }

    @Override
    protected void addTotalRow(Composite view, TObject metadata) {
        Composite footer = getFooter();
        new shop.LabelField(footer, strings[0], metadata.get(strings[9])+metadata.get(strings[1])+metadata.get(strings[5]));
    }

    @Override
    public void onRowAdded(TObject entity) {
    }

    @Override
    public void onRowRemoved(TObject entity) {
    }

}
