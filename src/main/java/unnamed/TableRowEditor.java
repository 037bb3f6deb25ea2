/*
 * Shows form.entries as a table and gives each row an edit button that opens a TextLookupDialog
 * for that row. getResult adds a column to the shared entries before returning them. Colours and
 * fonts follow the same key and pattern rules as the remark page. Keys and column names come from
 * a strings table that is built once when the class loads.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import shop.BasePage;
import shop.Widgets;
import shop.ChoiceList;
import shop.ColorName;
import shop.func.DateUtil;
import tobject.TObject;
import tobject.TResult;

class TableRowEditor extends BasePage
{
    /**
     * The owning form, which gives the entries, the target and the colours.
     */
    final PageForm form;

    /**
     * Holds 17 decoded names and patterns, indexed by position.
     */
    static private final String[] strings;

    // decodes the string table from two encoded blocks
    static
    {
        // Same two-block scheme as RemarkEditor: the first chunk is 9 characters long with mask
        // 0x41, and the second block starts with 8 and uses mask 0x4c.
        final String[] decoded = new String[17];
        int i = 0;

        String msg = "";
        int n = msg.length();
        char key = 0x9;
        int pos = -1;
        int mask = 0x41;
        boolean secondBlock = false;

        while (true)
        {
            pos += 1;
            final char[] chars = msg.substring(pos, pos + key).toCharArray();

            int j = 0;
            do
            {
                final int k;
                switch (j % 7)
                {
                    case 0:
                        k = 0x62;
                        break;
                    case 1:
                        k = 0xe;
                        break;
                    case 2:
                        k = 0x76;
                        break;
                    case 3:
                        k = 0x15;
                        break;
                    case 4:
                        k = 0x28;
                        break;
                    case 5:
                        k = 0x4a;
                        break;
                    default:
                        k = 0x6a;
                        break;

                }
                chars[j] ^= mask ^ k;
                j++;
            } while (j < chars.length);

            decoded[i++] = new String(chars).intern();

            pos += key;

            if (pos < n)
            {
                key = msg.charAt(pos);
                continue;
            }

            if (secondBlock)
                break;

            msg = "";
            n = "".length();
            key = 0x8;
            pos = -1;
            mask = 0x4c;
            secondBlock = true;
        }

        strings = decoded;
    }

    TableRowEditor(final PageForm f, final Composite parent, ChoiceList choices)
    {
        super(parent, choices);
        form = f;
    }

    @Override
    protected void onInit()
    {
    }

    @Override
    protected TResult getResult()
    {
        // The strings[11] column is added on every call, before the shared entries are returned.
        form.entries.addColumn(strings[11],"");

        return form.entries;
    }

    @Override
    protected void onRefresh()
    {
        new ColumnRefresher(this,form.target).refresh();
    }

    @Override
    public void onClear()
    {
    }

    @Override
    public void onAdd(TObject row)
    {
    }

    @Override
    public void onRemove(TObject row)
    {
    }

    @Override
    public String getDisplayText(final TObject row, final String column)
    {
        // Only column strings[0] is shown as a formatted date; every other column uses the base
        // text.
        if (column.equalsIgnoreCase(strings[0]))
            return DateUtil.formatDate(row.get(column));
        else
            return super.getDisplayText(row,column);
    }

    @Override
    protected void fillDetail(final Composite parent, final TObject object)
    {
    }

    @Override
    protected boolean isFiltered(final TObject row)
    {
        // Returns true for every row, so the form's check boxes have no effect on this page.
        return true;
    }

    @Override
    protected void createTableEditor()
    {
        // Runs once for each table item currently present; each item's data is expected to be a
        // TObject.
        for (final TableItem item : getTable().getItems())
        {
            final TObject object = (TObject) item.getData();

            final Button edit = Widgets.createButton(getTable(), strings[14]);
            // The intersection cast makes the lambda serializable. Each lambda captures its own
            // row object, so a button opens the dialog with that row's strings[16] value.
            edit.addListener(SWT.Selection, (Listener & Serializable) e -> new TextLookupDialog(form.target, object.get(strings[16])).open());
            // Attaches the button to column strings[5] of the item, with 20 as the size passed to
            // addButtonToItem.
            addButtonToItem(20,edit,item,strings[5]);
        }
    }

    @Override
    protected Color getBackground(final TObject row, final String column)
    {
        if (column.equalsIgnoreCase(strings[3]))
        {
            // Column strings[3] is green when the strings[15] value is in the listed values and
            // white otherwise.
            if (row.valueEqualsAny(strings[15], new String[]{""}))
                return ColorName.CLOVERGREEN.toColor();
            else
                return ColorName.WHITE.toColor();
        } else
            return null;
    }

    @Override
    protected Color getForeground(final TObject row, final String column)
    {
        if (column.equalsIgnoreCase(strings[8]))
        {
            String k = row.get(strings[10]).toUpperCase();

            // Red is tested before yellow, so a value that matches strings[13] and also equals the
            // fixed value shows red.
            if (k.matches(strings[13]))
                return form.redColor;
            if (k.equals(""))
                return form.yellowColor;

            return null;
        } else
            return null;
    }

    @Override
    protected Font getFont(final TObject row, final String column)
    {
        // Bold applies to column strings[8] only when the strings[10] value is not in the listed
        // values.
        if (column.equalsIgnoreCase(strings[8]) && !row.valueEqualsAny(strings[10], new String[]{""}))
            return boldFont;
        else
            return null;
    }
}
