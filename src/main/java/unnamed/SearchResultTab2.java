package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.CheckField;
import shop.ColorName;
import shop.DateFormats;
import shop.Widgets;
import shop.ImageCache;
import shop.LabelField;
import shop.QueryBuilder;
import shop.TaskRunner;
import shop.TextField;
import shop.func.DateUtil;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

class SearchResultTab2 extends BasePage
{
  final TResult results;
  final SearchContext context;
  private static final String[] STRINGS;

  static
  {
    // Unpacks the string table from two packed blocks
    String[] strings = new String[54];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char partLength = '\u0007';
    int position = -1;
    int xorKey = 124;
    boolean lastBlock = false;
    while (true)
    {
      position++;
      String part = packed.substring(position, position + partLength);
      strings[count++] = decodePart(part, xorKey);
      if ((position += partLength) < packedLength)
      {
        partLength = packed.charAt(position);
        continue;
      }
      if (lastBlock)
      {
        break;
      }
      packed = "";
      packedLength = packed.length();
      partLength = '\u000b';
      position = -1;
      xorKey = 2;
      lastBlock = true;
    }
    STRINGS = strings;
  }

  private static String decodePart(String part, int xorKey)
  {
    char[] chars = part.toCharArray();
    int index = 0;
    // The first character is always processed
    do
    {
      int mask;
      switch (index % 7)
      {
        case 0:
          mask = 126;
          break;
        case 1:
          mask = 17;
          break;
        case 2:
          mask = 51;
          break;
        case 3:
          mask = 85;
          break;
        case 4:
          mask = 107;
          break;
        case 5:
          mask = 5;
          break;
        default:
          mask = 20;
          break;
      }
      chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
      index++;
    }
    while (index < chars.length);
    return new String(chars).intern();
  }

  SearchResultTab2(SearchContext context, Composite parent, String[] columns, EnumSet tableFlags, TResult results)
  {
    super(parent, columns, tableFlags);
    this.context = context;
    this.results = results;
  }

  @Override
  protected void createControls()
  {
    initFields();
    initTable();
    addButton(STRINGS[17], ImageCache.getImage(STRINGS[39])).addListener(SWT.Selection, (Listener & Serializable) this::onDetailsClicked);    
    
    context.checkField = new CheckField(filterBar.composite, STRINGS[36], false);
    context.checkField.addListener(SWT.Selection, (Listener & Serializable) this::onCheckChanged);
  
    addSeparator();
    QueryBuilder query = new QueryBuilder(context.searchSource.fieldList).field(STRINGS[38]);
    context.textField = new TextField(filterBar.composite, query);
    context.textField.addListener(SWT.Selection, (Listener & Serializable) this::onTextChanged);
        
    getTable().setData(STRINGS[26], 2); 
  }

  private void onCheckChanged(Event event)
  {
    refresh();
  }

  private void onTextChanged(Event event)
  {
    refresh();
  }

  private void onDetailsClicked(Event e)
  {
    showDetailDialog();
    setBusy(true);
  }

  private void showDetailDialog()
  {
    SearchDialog dialog = new SearchDialog(this, STRINGS[20], "");
    dialog.open();
  }

  @Override
  protected TResult buildResult()
  {
    results.clearRows();
    for (TObject item : context.searchSource.items)
    {
      TResult result = item.getResult(STRINGS[0]).clone();
      context.searchSource.prepareResult(result, item);
      results.append(result);
    }
    return results;
  }

  @Override
  protected boolean matchesFilter(TObject item)
  {
    if (context.checkField.isChecked() && !item.getBool(STRINGS[45]))
    {
      return false;
    }
        
    if (!DateFormats.matchesTextFilter(context.textField, item))
    {
      return false;
    }    
    
    if (!matchesAll(item, STRINGS[7], STRINGS[30], STRINGS[37], STRINGS[31]))
    {
      return false;
    }
        
    return true;
  }

  @Override
  protected void runAction()
  {
    new TaskRunner(this, STRINGS[22]).run();
  }

  @Override
  protected Color getCellColor(TObject row, String columnName)
  {
    if (columnName.equalsIgnoreCase(STRINGS[21]))
    {
      if (row.getBool(STRINGS[27]))
      {
        return ColorName.RED.toColor();
      }
    }
    if (columnName.equalsIgnoreCase(STRINGS[33]))
    {
      if (row.get(STRINGS[5]).equals(""))
      {
        return ColorName.YELLOW2.toColor();
      }
      return null;
    }
    if (columnName.equalsIgnoreCase(STRINGS[9]))
    {
      return Colors.dangerous;
    }
    
    if (columnName.equalsIgnoreCase(STRINGS[25]))
    {
      return toChecked(row.valueContainsAny(columnName, new String[] {STRINGS[4]}));
    }
    return null;
  }

  @Override
  public String getDisplayValue(TObject tObject, String column)
  {    
    if (column.equalsIgnoreCase(STRINGS[53]))
    {
      String s = tObject.get(column);
      if (s.toUpperCase().contains(STRINGS[12]))
      {
        s = STRINGS[28];
      }
      if (s.toUpperCase().contains(STRINGS[32]))
      {
        s = STRINGS[18];
      }
      return s;
    }
    
    if (column.matches(STRINGS[8]))
    { 
      return DateUtil.formatTime(tObject.get(column));
    }

    if (column.equalsIgnoreCase(STRINGS[46]))
    {
      return FormatUtil.formatSize(tObject.get(column), FormatUtil.MB);
    }

    if (column.equalsIgnoreCase(STRINGS[29]))
    {
      return DateFormats.formatDecimal(tObject);
    }
    
    if (column.equalsIgnoreCase(STRINGS[23]))
    {
      return DateFormats.formatWithWidth(tObject, column, 96); 
    }
    
    if (column.equalsIgnoreCase(STRINGS[24]))
    {
      if (!tObject.isEmptyValue(STRINGS[24]))
      {
        return toCheckedLabel(tObject.valueContainsAny(column, new String[] {STRINGS[16]}));
      }
    }
    return tObject.get(column);
  }

  @Override
  public void onItemSelected(TObject item)
  {
  }

  @Override
  public void onItemDeselected(TObject item)
  {
  }

  @Override
  public void onSelectionCleared()
  {
  }

  @Override
  protected void fillDetails(Composite composite, TObject item)
  {
    Composite contentComposite = getContentComposite();
    Widgets.setSpan(DateFormats.createField(contentComposite, item, STRINGS[14]), 2);
    
    new LabelField(contentComposite, STRINGS[3], item.get(STRINGS[3]));
    new LabelField(contentComposite, STRINGS[6], item.get(STRINGS[10]));
    new LabelField(contentComposite, STRINGS[34], item.get(STRINGS[19]));
    new LabelField(contentComposite, STRINGS[15], item.get(STRINGS[11]));
    new LabelField(contentComposite, STRINGS[41], item.get(STRINGS[49]));
    new LabelField(contentComposite, STRINGS[52], item.get(STRINGS[24]));
  }
}
