/*
 * Shows a table of one item's contents, with a toolbar button that opens a detail dialog for the
 * selected row, and delete, save and apply commands that go through the holder's target. refresh
 * invalidates three modes on the target and stores fresh primary and secondary tables on the
 * shared holder. loadRows reads those two tables to fill columns it adds to each listed row. Cell
 * text, boolean colour and row colour come from each row's field values, and every field name and
 * label is taken from the string table built in the static block.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.ColorName;
import shop.Widgets;
import shop.func.FormatUtil;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

class ReportTab extends BasePage {
  final ReportHolder owner;
  final TObject item;
  ReportTab(ReportHolder owner, Composite parent, String[] columns, EnumSet flags, TObject item) {
    super(parent, columns, flags);
    this.owner = owner;
    this.item = item;
    }
  @Override
  protected void initControls() {
    createToolbar();    
    // The listener is cast to an intersection with Serializable so the method reference itself is
    // serializable; it passes the selection event to openSelected.
    addButton(s[15]).addListener(SWT.Selection,
      (Listener & Serializable) this::openSelected); 
    setOptions(7);
    getTable().setData(s[4],true);
    }
  
  @Override
  protected void refresh() {
    owner.holder.target.invalidate(Mode.STGPOOLDIRS);
    owner.holder.target.invalidate(Mode.DAMAGECONT); 
    owner.holder.target.invalidate(Mode.ALLCONT); 
    // A ServiceException from either load is swallowed, so the holder keeps its earlier secondary,
    // and its earlier primary too if the first load fails.
    try{
      owner.holder.primary=owner.holder.target.loadPrimary();
      owner.holder.secondary=owner.holder.target.loadSecondary();
      }catch(ServiceException se) {}
    }
  @Override
  protected TResult loadRows() {
    // Read once per load, so both lookup loops below see the same setting.
    boolean triggerSet = SettingsForm.getValues()!=null;
    try{  
      TResult res=owner.holder.target.listContents(item.get(s[30]));
      res.addColumn(s[12], "");//primary
      res.addColumn(s[2], "");
      // A primary row matches when s[30] is equal in both and the primary's s[26] equals the row's
      // s[1]; its s[0] is copied into the s[12] column added above.
      if (!owner.holder.primary.isEmpty2()) {
        Iterator<TObject> it = res.iterator();
        // goes past the first row only while no values are set
        do {
          // Testing hasNext at the top lets an empty result break out before next() is called.
          if (!it.hasNext()) break;
          TObject container = it.next();
          TObject primaryRow = owner.holder.primary.findRowByKeys(
            s[30], container.get(s[30]),
            s[26], container.get(s[1]));
          container.put(s[12], primaryRow.get(s[0]));
          } while (!triggerSet);
        }
      if (!owner.holder.secondary.isEmpty2()) {
        Iterator<TObject> it = res.iterator();
        do {
          if (!it.hasNext()) break;
          TObject container = it.next();
          // A secondary row matches on s[30] and on the secondary's s[29] equalling the row's
          // s[16]; its s[11] is stored under s[28].
          TObject secondaryRow = owner.holder.secondary.findRowByKeys(
            s[30], container.get(s[30]),
            s[29], container.get(s[16]));
          container.put(s[28],secondaryRow.get(s[11]));
          } while (!triggerSet);
        } 
      res.forEach(re->{
        try {
          // For example, s[17]=30 and s[25]=120 give 100.0*30/120 = 25.0, so s[5] becomes
          // 100.0-25.0 = 75.0.
          Double percent=100.0* re.getInt(s[17])/re.getInt(s[25]);
          re.put(s[5],100.0-MyShop.round(percent,1));
          }catch(Exception e) {
            // Any exception while reading or computing stores 0.0 under s[27] instead of writing
            // s[5].
            re.put(s[27],0.0);
            }
        });
      return res;
      }catch(ServiceException se) {
        Widgets.showError(se.getMessage());
        return TResult.EMPTY;
        }
    }
  @Override
  protected TObject getSelection() {
    return owner.holder.target.getRecord(s[23]);
    }
@Override
public String formatCell(TObject row, String fieldname) {
  try{   
    if(fieldname.equalsIgnoreCase(s[27]))
      return formatValue(row.getDouble(fieldname),94.0);
    }catch(IllegalArgumentException ae) {
      // passThrough returns the same exception, so each catch rethrows it unchanged.
      throw passThrough(ae);
      }
  try{   
    if(fieldname.matches(s[14]))
      return FormatUtil.formatSize(row.get(fieldname),
        FormatUtil.MB);
    }catch(IllegalArgumentException ae) {
      throw passThrough(ae);
      }
  return row.get(fieldname);
  }
@Override
protected Color boolColor(TObject row, String fieldname)  {
  try{
   if(!fieldname.equalsIgnoreCase(s[7]))
     return null;
  } catch(IllegalArgumentException ie) {
     throw passThrough(ie);
     }
  try {
    return flagColor(!row.getBool(fieldname));
  }catch (IllegalArgumentException iae) {
    throw passThrough(iae);
    }
  }
@Override
protected Color rowColor(TObject row, String fieldname) {
  try {
    if(row.valueEqualsAny(s[9],new String[] {s[32]}))
      return ColorName.YELLOW.toColor();
  }catch (IllegalArgumentException ie) {
    throw passThrough(ie);
    }
  try {
    if(row.valueEqualsAny(s[6],new String[] {s[18], s[10]}))
      return ColorName.RED.toColor();
    
  }catch (IllegalArgumentException ie) {
    throw passThrough(ie);
    }
  return null;  
  }
@Override
protected void showDetails() {
  new shop.ExportDialog(new shop.CheckedItemsAction(this)).open();
  }
@Override
protected boolean isEditable(TObject row) {
  return true;
  }

@Override
public void deleteItem() {
  // The table is reloaded with whatever the delete command's execute returns, keyed by the item's
  // s[19] value.
  reload(new DeleteCommand(owner.holder.target, item.get(s[19])).execute());
  }

@Override
public void saveItem(TObject row) {
  reload(new SaveCommand(owner.holder.target, row).execute());  
  }

@Override
public void applyItem(TObject row) {
  try {
  String err = row.getText(s[16]);
  // The prompt is s[13] followed by the row's s[16] text; declining returns without calling the
  // target.
  if (!Widgets.confirm(s[13]+
     err)) return;
  try {
    owner.holder.target.apply(
      row.get(s[30]),
      row.get(s[16]));
    // The table is reloaded only after apply succeeds; a ServiceException shows its message and
    // leaves the table as it was.
    reload(true);
    }catch(ServiceException se) {
        Widgets.showError(se.getMessage());
    }
  }catch(IllegalArgumentException e) {throw passThrough(e);}
  }

@Override
protected void prepareRow(Composite parent, TObject tableRow) {
  }
private void openSelected(Event ev) {
  try {
    new DetailDialog2(owner.holder.target,
      getSelectedRow().get(s[30])).open();
    }catch(ServiceException e) {}
  }
private static IllegalArgumentException passThrough(IllegalArgumentException e) {
  return e;
  }
  private static final String[] s;
  // decodes the string table: length-prefixed chunks, xor-ed with a key and a 7-step mask
  static {
    // Each chunk is decoded by XOR-ing every character with key XOR a mask chosen by the
    // character's position modulo 7, and the result is interned into the next slot of out.
    String[] out = new String[33];
    int n = 0;
    String data = "";
    int len = data.length();
    int chunkLen = 5;
    int key = 95;
    boolean last = false;
    int pos = -1;
    while (true) {
      char[] chars = data.substring(++pos, pos + chunkLen).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
        case 0:
          mask = 94;
          break;
        case 1:
          mask = 60;
          break;
        case 2:
          mask = 118;
          break;
        case 3:
          mask = 84;
          break;
        case 4:
          mask = 91;
          break;
        case 5:
          mask = 8;
          break;
        default:
          mask = 26;
          }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
        j++;
        } while (j < chars.length);
      out[n++] = new String(chars).intern();
      if ((pos += chunkLen) < len) {
        // Each later chunk's length is the character just before it; the ++pos at the loop top
        // then steps past that length character.
        chunkLen = data.charAt(pos);
        continue;
        }
      // After the first data runs out, one second pass starts with its own data, key and first
      // chunk length, and the loop ends when that pass runs out.
      if (last) break;
      data = "";
      len = data.length();
      chunkLen = '"';
      pos = -1;
      key = 125;
      last = true;
      }
    s = out;
  }
  }
