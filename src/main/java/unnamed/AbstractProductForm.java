/*
 * An abstract item-editor form holds the widgets for one product record, plus three row sets
 * loaded from a session and four check-box grids. The constructor loads the row sets. The widget
 * and grid fields must be assigned before matches runs. matches checks the name fields and then
 * copies every widget and grid value into the given TObject, using keys taken from the static
 * string table.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import app.Answer;

import shop.BasePage;
import shop.CheckField;
import shop.FieldBase;
import shop.ItemEditor;
import shop.TextField;
import shop.ToggleSpinner;

import tobject.TObject;
import tobject.TResult;

abstract class AbstractProductForm extends ItemEditor {

    FieldBase nameBox;
    FieldBase altNameBox;
    ToggleSpinner statusBox;
    FieldBase codeBox;
    FieldBase noteBox;
    CheckField flagOne;
    CheckField flagTwo;
    /**
     * Field initializers run after the static block has finished, so the strings table is already
     * filled when these key lists are built.
     */
    final ArrayList<String> flagKeys = new ArrayList<>(Arrays.asList(strings[21],
            strings[30], strings[7]));
    TextField priceBox;
    final ArrayList<String> valueKeys = new ArrayList<>(Arrays.asList(strings[23],
            strings[3]));
    TextField quantityBox;
    final ArrayList<String> rangeKeys = new ArrayList<>(Arrays.asList(strings[13], strings[6]));
    TextField extraBox;
    CheckField flagThree;
    CheckField flagFour;
    CheckField flagFive;
    TResult primaryRows;
    BasePage primaryGrid;
    TResult secondaryRows;
    BasePage secondaryGrid;
    TResult tertiaryRows;
    BasePage tertiaryGrid;
    BasePage quaternaryGrid;

    CheckField flagSix;
    CheckField flagSeven;
    FieldBase memoBox;
    CheckField flagEight;
    private static final String[] strings;

    // Decodes the string table from length-prefixed, XOR-masked chunks.
    static {
        String[] decoded = new String[33];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk of the first part is 12 characters long.
        int chunkLength = '\f';
        int index = -1;
        int key = 108;
        boolean lastPart = false;
        while (true) {
            index++;
            char[] chars = data.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask cycles through seven values by position. Each character is XORed with
                // key ^ mask, so at pos 8 (8 % 7 = 1) with key 108 the character is XORed with 108
                // ^ 45 = 65.
                switch (pos % 7) {
                    case 0:
                        mask = 88;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 123;
                        break;
                    case 3:
                        mask = 99;
                        break;
                    case 4:
                        mask = 66;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 31;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            // Each decoded chunk fills the next slot of the table, in order.
            decoded[count++] = new String(chars).intern();
            // The character right after a chunk gives the next chunk's length. The index++ at the
            // top of the loop then steps past that length character.
            index += chunkLength;
            if (index < dataLength) {
                chunkLength = data.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Once the first part runs out, decoding switches to the second part with key 44 and a
            // first chunk of 16. lastPart makes the loop stop when this part runs out too.
            data = "";
            dataLength = data.length();
            chunkLength = '\u0010';
            index = -1;
            key = 44;
            lastPart = true;
        }
        strings = decoded;
    }

    /**
     * A ServiceException from any of the three loads propagates, so no form is built if a load
     * fails.
     */
    AbstractProductForm(Session2 session) throws ServiceException {
        super(session);
        this.primaryRows = session.loadPrimaryRows(true);
        this.secondaryRows = session.loadSecondaryRows(true);
        this.tertiaryRows = session.loadTertiaryRows();
        setEnabled(true);

    }

    /**
     * The strings[32] column values of the rows checked in table are passed to grid.checkValues
     * under the same key.
     */
    void copyValue(BasePage table, BasePage grid) {

        grid.checkValues(strings[32], table.getCheckedRows().
                getColumnValues(strings[32]));
    }

    @Override
    protected boolean matches(TObject item) {

        // Returning false here leaves the item untouched. A false from the alternate-name check
        // below comes after the name has already been written.
        if (!isValid(nameBox)) {
            return false;
        }

        // The name is always stored in upper case.
        item.put(strings[28], nameBox.getText().toUpperCase());

        if (isActive(altNameBox)) {
            if (!isValid(altNameBox)) {
                return false;
            }

            item.put(strings[9], altNameBox.getText());
        }

        // Status and code are written every time, without an isActive check.
        item.put(strings[29], statusBox.getValue());
        item.put(strings[18], codeBox.getText());

        if (isActive(noteBox)) {
            item.put(strings[11], noteBox.getText());
        }

        if (isActive(flagThree)) {
            item.put(strings[20],
                    flagThree.getValue(Answer.YES_NO));
        }

        if (isActive(this.quantityBox)) {
            item.put(strings[16], quantityBox.getText());
        }

        if (isActive(this.priceBox)) {
            item.put(strings[24], priceBox.getText());
        }

        if (isActive(extraBox)) {
            item.put(strings[31], extraBox.getText());
        }

        // These four flags are written every time, as YES_NO answers.
        item.put(strings[14], flagOne.getValue(Answer.YES_NO));
        item.put(strings[15], flagTwo.getValue(Answer.YES_NO));
        item.put(strings[5], flagFour.getValue(Answer.YES_NO));

        item.put(strings[25],
                flagFive.getValue(Answer.YES_NO));

        // Each grid's checked values for one column are joined into a single value. Every grid
        // must be assigned before this runs.
        item.put(strings[22], String.join("", this.primaryGrid.getCheckedRows().
                getColumnValues(strings[26])));

        item.put(strings[2], String.join("", this.secondaryGrid.getCheckedRows().
                getColumnValues(strings[0])));

        item.put(strings[17], String.join("", this.tertiaryGrid.getCheckedRows().
                getColumnValues(strings[12])));

        item.put(strings[19], String.join("", this.quaternaryGrid.getCheckedRows().
                getColumnValues(strings[32])));
        if (isActive(flagSix)) {
            item.put(strings[1], flagSix.getValue(Answer.YES_NO));
        }

        // flagEight and memoBox are only read while flagSeven is active. The strings[10] entry is
        // set only when flagEight is checked.
        if (isActive(flagSeven)) {
            item.put(strings[8], flagSeven.getValue(Answer.YES_NO));
            if (isActive(flagEight) && flagEight.isChecked()) {
                item.put(strings[10], strings[4]);
            }
            if (isActive(this.memoBox)) {
                item.put(strings[27], memoBox.getText());
            }
        }

        // true tells the caller that the item has been filled.
        return true;
    }

}
