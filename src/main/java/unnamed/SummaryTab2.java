/*
 * Shows a read-only table of detail rows for one item, listed from the holder's target by one of
 * the item's fields. Cell text is formatted per field name, and each row's colour comes from three
 * of its state fields. Field names and suffixes are read from the string table built in the static
 * block.
 */
package unnamed;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.ColorName;
import shop.Widgets;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

class SummaryTab2 extends BasePage{ 
  final ReportHolder owner;
  final TObject item;
  SummaryTab2(ReportHolder owner, Composite parent, String[] columns, TObject item) {
    super(parent, columns);
    this.owner = owner;
    this.item = item;
    }
  @Override
  protected void initControls() {} 
  @Override
  protected TResult loadRows() {
    try{
      // A ServiceException shows its message and yields TResult.EMPTY instead of propagating.
      return owner.holder.target.listDetails(
        item.get(s[8]));
      }catch(ServiceException se) {
        Widgets.showError(se.getMessage());
        return TResult.EMPTY;
        }
    }
@Override
public String formatCell(TObject row, String fieldName) {
  // s[10] is shown as an MB size, s[4] gets the suffix s[5] appended to its text, and any other
  // field uses the base formatting.
  if(fieldName.equalsIgnoreCase(s[10]))
    return FormatUtil.formatSize(
      row.get(fieldName),
      FormatUtil.MB);
  else if(fieldName.equalsIgnoreCase(s[4]))
    return row.get(fieldName)+s[5];
  else
    return super.formatCell(row, fieldName);
  }
private Color stateColor(String damage, String state,
                         String decommission) {
  // Red is tested first, so a state of s[0] or s[2] is red whatever the other two values are.
  // Yellow needs state s[12] or s[1], or both decommission equal to s[3] and damage equal to s[6].
  if (state.equalsIgnoreCase(s[0]) || 
     state.equalsIgnoreCase(s[2]))
    return ColorName.RED.toColor();
  else if (state.equalsIgnoreCase(s[12]) || 
          state.equalsIgnoreCase(s[1]) ||
          (decommission.equalsIgnoreCase(s[3]) &&
           damage.equalsIgnoreCase(s[6])))  
    return ColorName.YELLOW.toColor();
  else return null;
  }
@Override
protected Color rowColor(TObject row, String fieldname) {
  // The row's s[11], s[9] and s[7] fields supply damage, state and decommission, in that order.
  return stateColor(
    row.get(s[11]), 
    row.get(s[9]),
    row.get(s[7]));
}
@Override
protected void showDetails() {}
@Override
protected boolean isEditable(TObject row) {
  return true;

  }
@Override
public void deleteItem() {}
@Override
public void saveItem(TObject row) {}
@Override
public void applyItem(TObject row) {}
@Override
protected void prepareRow(Composite parent, TObject tableRow) {}
private static final String[] s;
// decodes the string table: length-prefixed chunks, xor-ed with a key and a 7-step mask
static { String[] out = new String[13]; int n = 0; String data = ""; int len = data.length();
// Decoding matches ReportTab's table with different masks and keys: each later chunk's length is
// the character just before it, and a second data pass runs once before the loop ends.
int chunkLen = 9; int key = 62; boolean last = false; int pos = -1;
while (true) {char[] chars = data.substring(++pos, pos + chunkLen).toCharArray(); int j = 0;
do {int mask; switch (j % 7) {
case 0: mask = 20; break;case 1: mask = 66; break;case 2: mask = 44; break;case 3: mask = 73; break;case 4: mask = 27; break;
case 5: mask = 104; break;default: mask = 106;} chars[j] = (char) (chars[j] ^ (key ^ mask)); j++;} while (j < chars.length);
out[n++] = new String(chars).intern();
if ((pos += chunkLen) < len) {chunkLen = data.charAt(pos);continue;}
if (last) break; data = ""; len = data.length(); chunkLen = '\r'; pos = -1; key = 10; last = true;}
s = out;
}
}
