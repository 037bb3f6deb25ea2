/*
 * Shows the rows already held by the owning MonitorPanel in a read-only table. loadResult returns
 * the panel's initialResult and writes its size into the title of the group passed in at
 * construction, while runLoader starts an ItemCountLoader against the panel's target. Text, colour
 * and font for each cell are chosen by comparing the property name against entries of the static
 * string table, which is filled once in the static initializer. The new, edit, delete and details
 * hooks do nothing, and accept lets every row through.
 */
package unnamed;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import shop.BasePage;
import shop.ChoiceList;
import shop.ColorName;
import shop.func.DateUtil;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

/**
 * Table page that shows its entry count in the title of the enclosing group.
 */
class ItemCountPage extends BasePage {

    /**
     * Entries are addressed by fixed index below, so each index depends on the order in which the
     * two decode runs fill the table.
     */
    private static final String[] strings;

    static {
        String[] table = new String[10];
        // The second run starts at the index the first one returned, so both runs fill one
        // contiguous ten-slot table.
        int count = decode(table, 0, "", 15, 111);
        decode(table, count, "", 12, 31);
        strings = table;
    }

    /**
     * Decodes the length-prefixed entries of {@code packed} into {@code target}, starting at
     * {@code index}, and returns the next free index.
     */
    private static int decode(String[] target, int index, String packed, int firstLength, int key) {
        // Each character is XORed with key ^ mask[j % 7], so the mask repeats every seven
        // characters and restarts with each entry. firstLength gives the first entry's length, and
        // each later entry's length is read from the single character just before it.
        int[] mask = {26, 99, 53, 97, 113, 53, 13};
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
            }
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Supplies both the rows shown, through initialResult, and the target used for the definition
     * and the loader.
     */
    final MonitorPanel parent;
    final Composite group;

    ItemCountPage(MonitorPanel monitor, Composite composite, ChoiceList choices,
                         Composite titleGroup) {
        super(composite, choices);
        parent = monitor;
        group = titleGroup;
    }


    @Override
    protected void onInit() {
        /* intentionally left blank */
    }

    @Override
    protected synchronized TResult loadResult() {
        // The cast requires the composite given as titleGroup to be an SWT Group; any other
        // Composite makes this line throw ClassCastException.
        Group titleGroup = (Group) this.group;
        int entries = parent.initialResult.size();
        // The title is a fixed table entry followed by the row count, so 42 rows append "42".
        titleGroup.setText(strings[8] + entries);
        return parent.initialResult;
    }

    @Override
    protected TObject getDefinition() {
        return parent.target.getDefinition(strings[3]);
    }

    @Override
    protected void runLoader() {
        new ItemCountLoader(this, parent.target).start();
    }

    @Override
    protected boolean accept(TObject result) {
        return true;
    }

    @Override
    public void onNew() {
        /* intentionally left blank */
    }

    @Override
    public void onEdit(TObject o) {
        /* intentionally left blank */
    }

    @Override
    public void onDelete(TObject incident) {
        /* intentionally left blank */
    }

    @Override
    public String getText(TObject o, String property) {
        // Comparisons ignore case and run in order, so the first matching entry decides the
        // formatting; a property that matches none falls through to the raw value.
        if (property.equalsIgnoreCase(strings[6])) {
            return o.getText(property);
        } else if (property.equalsIgnoreCase(strings[4])) {
            // An empty value yields an empty string instead of the bare suffix.
            return !o.isEmpty(property) ? o.get(property) + strings[9] : "";
        } else if (property.equalsIgnoreCase(strings[0])) {
            return FormatUtil.format( o.get(property), FormatUtil.DEFAULT_PATTERN);
        } else if (property.equalsIgnoreCase(strings[7])) {
            return DateUtil.formatDate(o.get(property));
        } else if (property.equalsIgnoreCase(strings[1])) {
            return formatValue( o.get(property) );
        }
        return o.get(property);
    }


    @Override
    protected Color getForeground(TObject o, String property) {
        if (property.equalsIgnoreCase(strings[2])) {
            // Only values longer than ten characters are coloured: an 11-character value gets
            // orange, a 10-character one gets null.
            return o.get(property).length() > 10 ? ColorName.TAG_ORANGE.getColor() : null;
        }
        return null;
    }

    @Override
    protected Font getFont(TObject o, String property) {
        if (property.equalsIgnoreCase(strings[5])) {
            // Uses the same ten-character threshold as the foreground rule, here choosing the bold
            // font.
            return o.get(property).length() > 10 ? boldFont : null;
        }
        return null;
    }

    @Override
    protected void createDetails(Composite composite, TObject result) {
        /* intentionally left blank */
    }
}
