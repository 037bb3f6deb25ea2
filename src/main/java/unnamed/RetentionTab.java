/*
 * Shows retention sets as a page built on the shared base page. buildContent may add a counter to
 * the header, then builds the table and the filter row, and installs a text filter whose selection
 * event triggers refresh. Rows come from the API, and applyMode sets it to retention-set mode.
 * formatValue rewrites three columns for display, and matchesFilter combines the filter text with
 * the base search. Labels, setting keys and column names are looked up by index in a string table
 * that the static initializer builds once when the class loads.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.AppException;

import shop.BasePage;
import shop.CounterBox;
import shop.QueryBuilder;
import shop.TextField;
import shop.Widgets;
import shop.func.DateUtil;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

class RetentionTab
  extends BasePage
{
  /**
   * Shared context: this page reads its settings, session and api, and stores its filter field on
   * it.
   */
  final AppContext4 controller;
  private static final String[] strings;
  
  // decodes the string table from two encoded blocks of length-prefixed chunks
  static
  {
    String[] decoded = new String[23];
    int count = 0;
    String block = "";
    // Length of the first chunk; after each chunk, the character that follows gives the next
    // chunk's length.
    int chunkLength = '\t';
    int key = 112;
    int position = -1;
    boolean secondBlock = false;
    while (true)
    {
      // On the first pass this moves from -1 to 0; later it steps past the length character just
      // read.
      position++;
      char[] chars = block.substring(position, position + chunkLength).toCharArray();
      int j = 0;
      do
      {
        int mask;
        // Each character is XORed with key ^ mask, with the mask cycling through seven constants
        // by position in the chunk; for example, j = 7 reuses the mask for j = 0.
        switch (j % 7)
        {
        case 0: 
          mask = 105;
          break;
        case 1: 
          mask = 84;
          break;
        case 2: 
          mask = 5;
          break;
        case 3: 
          mask = 88;
          break;
        case 4: 
          mask = 86;
          break;
        case 5: 
          mask = 2;
          break;
        default: 
          mask = 74;
        }
        chars[j] = ((char)(chars[j] ^ (key ^ mask)));
        j++;
      } while (j < chars.length);
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < block.length())
      {
        chunkLength = block.charAt(position);
        continue;
      }
      // When the first block runs out, the loop restarts on the second block with its own starting
      // length and key, and it stops once that block is also used up.
      if (secondBlock) {
        break;
      }
      secondBlock = true;
      block = "";
      chunkLength = '\007';
      key = 53;
      position = -1;
    }
    strings = decoded;
  }
  
  RetentionTab(AppContext4 controller, Composite parent, String[] titles)
  {
    this.controller = controller;
    // controller is assigned before the super call, so overridden methods run from the base
    // constructor can already read it.
    super(parent, titles);
  }
  
  @Override
  protected void buildContent()
  {
    try
    {
      // The counter appears only when this boolean setting is on; its text is a numeric setting
      // followed by a suffix.
      if (controller.settings.getBool(strings[13])) {
        new CounterBox(header.infoArea, strings[10], controller.settings.getDouble(strings[5]) + strings[3]).show();
      }
    }
    catch (IllegalArgumentException ex)
    {
      // passThrough returns its argument, so this rethrows the same exception unchanged.
      throw passThrough(ex);
    }
    createTable();
    createFilterRow();
    
    // The field is stored on the shared controller, where matchesFilter reads it later.
    controller.filterField = new TextField(header.filterArea, new QueryBuilder(controller.session).add(strings[22]).build(strings[4]));
    

    // The intersection cast makes the lambda both a Listener and Serializable.
    controller.filterField.addListener(SWT.Selection, (Listener & Serializable) event -> refresh());
  }
  
  @Override
  protected void applyMode()
  {
    controller.api.setMode(Mode.RETENTIONSET);
  }
  
  @Override
  protected TResult loadResult()
  {
    try
    {
      return controller.api.getRetentionSets();
    }
    catch (AppException ex)
    {
      // On failure the error is shown to the user and null is returned instead of a result.
      Widgets.showError(ex.getMessage());
    }
    return null;
  }
  
  @Override
  protected TObject loadObject()
  {
    return controller.api.createObject(strings[12]);
  }
  
  @Override
  public String formatValue(TObject object, String column)
  {
    try
    {
      if (column.equalsIgnoreCase(strings[21])) {
        return FormatUtil.format(object.get(column), FormatUtil.MB);
      }
    }
    catch (IllegalArgumentException ex)
    {
      throw passThrough(ex);
    }
    try
    {
      // A value equal to the marker entry is replaced by a fixed label; any other value gets a
      // suffix appended.
      if (column.equalsIgnoreCase(strings[0])) {
        return object.get(column).equalsIgnoreCase(strings[7]) ? strings[18] : object.get(column) + strings[15];
      }
    }
    catch (IllegalArgumentException ex)
    {
      throw passThrough(ex);
    }
    try
    {
      if (column.equalsIgnoreCase(strings[17])) {
        return DateUtil.formatTime(object.get(column));
      }
    }
    catch (IllegalArgumentException ex)
    {
      throw passThrough(ex);
    }
    // Columns not matched above show their raw value.
    return object.get(column);
  }
  
  @Override
  protected boolean matchesFilter(TObject object)
  {
    try
    {
      // An empty filter field adds no restriction; otherwise the object's column must contain the
      // field's text before the base search is checked.
      if ((controller.filterField.getTextLength() != 0) && (!object.valueContainsAny(strings[6], new String[] { controller.filterField.getText() }))) {
        return false;
      }
    }
    catch (IllegalArgumentException ex)
    {
      throw passThrough(ex);
    }
    return matchesSearch(object, new String[] { strings[16], strings[2] });
  }
  
  @Override
  protected void runEditor()
  {
    new RetentionSetDialog(this, controller.api).run();
  }
  
  @Override
  public void onClose() {}
  
  @Override
  public void applyChanges(TObject object)
  {
    reload(new RetentionSetEditDialog(controller.api, object).open());
  }
  
  @Override
  public void deleteRecord(TObject object)
  {
    // reload receives whatever the confirmation dialog's open call returns.
    reload(new RetentionSetConfirmDialog(controller.api, this).open());
  }
  
  @Override
  protected void fillPanel(Composite panel, TObject object) {}
  
  private static IllegalArgumentException passThrough(IllegalArgumentException exception)
  {
    return exception;
  }
}
