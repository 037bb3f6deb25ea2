/*
 * Shows the entries in form.results as a table page, with a detail panel for the selected entry.
 * getResult sorts the shared results and writes their count into form.totalField. The display,
 * font and colour hooks style rows by looking up fixed keys. isFiltered combines the form's check
 * boxes to decide each row. All keys, column names and patterns come from the strings table, which
 * is built once in the static block before any instance exists.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import shop.BasePage;
import shop.ColorName;
import shop.DateFormats;
import shop.func.DateUtil;
import tobject.TObject;
import tobject.TResult;

class RemarkEditor extends BasePage
{
    /**
     * The owning form: the target connection, the results, the colours, the check boxes and the
     * total field are all read through it.
     */
    final PageForm form;

    /**
     * Column names, keys and regex patterns, looked up by index everywhere below.
     */
    static final private String[] strings;

    // decodes the string table from two encoded blocks
    static
    {
        // Two blocks are read in turn. In each block, a chunk of key characters follows one length
        // character, and the character after that chunk gives the next chunk's length.
        final String[] decoded = new String[16];
        int i = 0;

        String msg = "";
        int n = msg.length();
        char key = 0x3;
        int pos = -1;
        int mask = 0x46;
        boolean secondBlock = false;

        while (true)
        {
            // Moves past the length character, which is never part of a chunk.
            pos += 1;
            final char[] chars = msg.substring(pos, pos + key).toCharArray();

            int j = 0;
            do
            {
                final int k;
                // The per-character key repeats every seven positions and is XORed with the
                // block's mask.
                switch (j % 7)
                {
                    case 0:
                        k = 0x72;
                        break;
                    case 1:
                        k = 0x4e;
                        break;
                    case 2:
                        k = 0x25;
                        break;
                    case 3:
                        k = 0x3f;
                        break;
                    case 4:
                        k = 0x7d;
                        break;
                    case 5:
                        k = 0x4a;
                        break;
                    default:
                        k = 0x4d;
                        break;

                }
                chars[j] ^= mask ^ k;
                j++;
            } while (j < chars.length);

            // Interning lets equal decoded strings share one instance.
            decoded[i++] = new String(chars).intern();

            pos += key;

            // There is still data, so the character at pos becomes the next chunk's length.
            if (pos < n)
            {
                key = msg.charAt(pos);
                continue;
            }

            // The second block has been read, so the loop ends after exactly two blocks.
            if (secondBlock)
                break;

            // Switches to the second block with its own first length and mask, and resets pos so
            // it starts at that block's beginning.
            msg = "";
            n = "".length();
            key = 0x2;
            pos = -1;
            mask = 0x2a;
            secondBlock = true;
        }

        strings = decoded;
    }

    /**
     * The columns and buttonNames go straight to BasePage; form is stored only after super
     * returns.
     */
    RemarkEditor(final PageForm form, final Composite parent, final String[] columns, EnumSet buttonNames)
    {
        super(parent, columns, buttonNames);

        this.form = form;
    }

    @Override
    protected void onInit()
    {
    }

    @Override
    protected synchronized TResult getResult()
    {
        // Without a connection the count in totalField stays as it was and nothing is sorted.
        if (!form.target.isConnected())
            return TResult.EMPTY;

        // The date sort runs first and the descending numeric sort on strings[1] runs after it, on
        // the same shared list.
        form.results.sortByDate(DateFormats::format);
        form.results.sortByLongDesc(strings[1]);

        form.totalField.setText(" " + form.results.size());

        // Returns the form's own results object, so any later change to it affects the form too.
        return form.results;
    }

    @Override
    public String getDisplayText(final TObject e, final String column)
    {
        if (column.equalsIgnoreCase(strings[7]))
            return e.get(column).toUpperCase();
        else
            if (column.equalsIgnoreCase(strings[8]))
            return DateUtil.formatDate(e.get(column));
        else
            return super.getDisplayText(e,column);
    }

    @Override
    protected Font getFont(final TObject e, final String column)
    {
        // Bold applies only to column strings[7] and only when the strings[10] value is not in the
        // listed values.
        if (column.equalsIgnoreCase(strings[7]) && !e.valueEqualsAny(strings[10],new String[] {""} ))
            return boldFont;
        else
            return null;
    }

    @Override
    protected Color getBackground(final TObject e, final String column)
    {
        if (column.equalsIgnoreCase(strings[2]))
        {
            // Column strings[2] gets green when the strings[6] value is in the listed values and
            // white otherwise; other columns keep the default.
            if (e.valueEqualsAny(strings[6], new String[]{""}))
                return ColorName.CLOVERGREEN.toColor();
            else
                return ColorName.WHITE.toColor();
        } else
            return null;
    }

    @Override
    protected Color getForeground(final TObject e, final String column)
    {
        if (column.equalsIgnoreCase(strings[7]))
        {
            String k = e.get(strings[10]).toUpperCase();
            
            // The pattern test comes first, so a value that both matches strings[4] and equals the
            // fixed value shows red.
            if (k.matches(strings[4]))
                return form.redColor;
            if (k.equals(""))
                return form.yellowColor;
            
            return null;
        } else
            return null;
    }

    @Override
    protected boolean isFiltered(final TObject e)
    {
        final String remarkAuthor = e.get(strings[10]).toUpperCase();
        final String remarkClass = e.get(strings[12]);

        // These two exclusions run before the check-box tests, so an excluded row stays out
        // whatever checkI, checkJ or checkH say.
        if (!form.checkL.isChecked() && remarkClass.matches(strings[11]))
            return false;
        if (!form.checkK.isChecked() && form.matchesPattern(remarkAuthor,remarkClass,e.get(strings[3])))
            return false;
        
        final boolean showEmpty,showMatching,showBlank;

        // showEmpty and showBlank make the same comparison, so either checkI or checkH turns it
        // on.
        showEmpty = (form.checkI.isChecked() && remarkAuthor.equals(""));
        showMatching = (form.checkJ.isChecked() && remarkAuthor.matches(strings[5]));
        showBlank = (form.checkH.isChecked() && remarkAuthor.equals(""));

        return showEmpty || showMatching || showBlank;
    }

    @Override
    protected void onRefresh()
    {
        // The refresh is handed to ColumnRefresher, built fresh from this page and the form's
        // target.
        new ColumnRefresher(this,form.target).refresh();
    }

    @Override
    public void onClear()
    {
    }

    @Override
    public void onAdd(TObject e)
    {
    }

    @Override
    public void onRemove(TObject e)
    {
    }

    @Override
    protected void fillDetail(final Composite parent, final TObject e)
    {
        final Composite group = createGroup();

        // The strings[10] value labels the action button and also picks the text background below.
        final String number = e.get(strings[10]);
        final String entryNumber = (e.get(strings[9]).length() < 4 ? ("" + e.get(strings[9])) : e.get(strings[9]));

        form.addActionButton(group, strings[0] + entryNumber + number);

        final Text text = new Text(group, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

        text.setTextLimit(9999);
        // The text is the strings[15] value, then a blank line, then the strings[7] value, the
        // strings[14] separator and the strings[13] value.
        text.setText(e.get(strings[15]) + System.lineSeparator() + System.lineSeparator() +
                    e.get(strings[7]) + strings[14] +
                e.get(strings[13]));

        final GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        layoutData.heightHint = 70;

        text.setLayoutData(layoutData);
        if (number.equalsIgnoreCase(""))
            text.setBackground(ColorName.YELLOW.toColor());

        // This check runs after the yellow one, so red wins when both apply.
        if (number.matches(strings[4]))
            text.setBackground(form.redColor);
    }
}
