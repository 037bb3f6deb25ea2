/*
 * Lists rule members in a table with a button bar, loading them from the API after it is set to
 * rule-member mode. formatValue and colorFor handle the display of selected columns. fillPanel
 * builds a tab folder for a row: a details tab built here, plus second and third tabs that the
 * shared controller builds and keeps references to. Deleting asks for a confirmation that names
 * the item before calling the API and reloading. onClose opens a popup and, if it returns a
 * result, selects the row whose key column matches it.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.AppException;
import app.auth.SessionState;
import shop.BasePage;
import shop.DateFormats;
import shop.LabelField;
import shop.SettingsDialog;
import shop.Widgets;
import shop.func.DateUtil;

import tobject.TObject;
import tobject.TResult;

class RuleMembersTab
  extends BasePage
{
  /**
   * Shared context holding the API and the second and third tab items that fillPanel sets.
   */
  final AppContext4 controller;
  private static final String[] strings;
  
  // decodes the string table from two encoded blocks of length-prefixed chunks
  static
  {
    String[] decoded = new String[30];
    int count = 0;
    String block = "";
    // The first block's opening chunk is five characters long; key 8 applies to the whole first
    // block.
    int chunkLength = '\005';
    int key = 8;
    int position = -1;
    boolean secondBlock = false;
    while (true)
    {
      position++;
      char[] chars = block.substring(position, position + chunkLength).toCharArray();
      int j = 0;
      do
      {
        int mask;
        switch (j % 7)
        {
        case 0: 
          mask = 63;
          break;
        case 1: 
          mask = 8;
          break;
        case 2: 
          mask = 36;
          break;
        case 3: 
          mask = 83;
          break;
        case 4: 
          mask = 122;
          break;
        case 5: 
          mask = 102;
          break;
        default: 
          mask = 16;
        }
        // Each character is XORed with the current key combined with one of seven masks picked by
        // j % 7, so a nine-character chunk uses masks 0 to 6 and then 0 and 1 again.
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
      if (secondBlock) {
        break;
      }
      secondBlock = true;
      block = "";
      // The second block starts with a chunk length of nine and key 62.
      chunkLength = '\t';
      key = 62;
      position = -1;
    }
    strings = decoded;
  }
  
  RuleMembersTab(AppContext4 controller, Composite parent, String[] titles)
  {
    this.controller = controller;
    // Assigning before super makes controller visible to any overridden method that the base
    // constructor invokes.
    super(parent, titles);
  }
  
  @Override
  protected void buildContent()
  {
    createButtonBar();
    createTable();
  }
  
  @Override
  protected TResult loadResult()
  {
    try
    {
      // On failure the error is shown and null is returned in place of a result.
      return controller.api.getRuleMembers();
    }
    catch (AppException ex)
    {
      Widgets.showError(ex.getMessage());
    }
    return null;
  }
  
  @Override
  protected void applyMode()
  {
    controller.api.setMode(Mode.RULEMEMBERS);
  }
  
  @Override
  protected TObject loadObject()
  {
    return controller.api.createObject(strings[12]);
  }
  
  @Override
  public String formatValue(TObject object, String column)
  {
    if (column.equalsIgnoreCase(strings[1])) {
      // The boolean column is rendered as text by the base yesNo helper.
      return yesNo(object.getBool(column));
    }
    if (column.equalsIgnoreCase(strings[18])) {
      // A value equal to the marker entry becomes a fixed label; any other value gets a suffix.
      return object.get(column).equalsIgnoreCase(strings[4]) ? strings[3] : object.get(column) + strings[7];
    }
    if (column.equalsIgnoreCase(strings[2])) {
      return DateUtil.formatTime(object.get(column));
    }
    return object.get(column);
  }
  
  @Override
  protected Color colorFor(TObject object, String column)
  {
    // Only one column gets a color, derived from its boolean value; every other column returns
    // null.
    return column.equalsIgnoreCase(strings[21]) ? stateColor(object.getBool(column)) : null;
  }
  
  @Override
  protected boolean matchesFilter(TObject object)
  {
    return matchesSearch(object, new String[] { strings[25], strings[6] });
  }
  
  @Override
  protected void runEditor()
  {
    new RuleMembersDialog(this, controller.api).run();
  }
  
  @Override
  public void onClose()
  {
    TabbedSettingsPage2 popup = new TabbedSettingsPage2(controller.api);
    if (popup.open()) {
      // Selects the row whose key column equals the value the popup result holds under that same
      // key.
      selectRow(strings[15], popup.getResult().get(strings[15]));
    }
  }
  
  @Override
  public void applyChanges(TObject object)
  {
    reload(new RuleMemberEditDialog(controller.api, object).open());
  }
  
  @Override
  public void deleteRecord(TObject object)
  {
    String itemName = object.getText(strings[15]);
    // The prompt is a prefix followed by the item's name; nothing is deleted unless the dialog
    // returns true.
    if (new SettingsDialog(strings[19] + itemName).openDialog()) {
      try
      {
        controller.api.deleteRuleMember(object.get(strings[15]));
        // The table reloads only after a successful delete; if the API fails, the error is shown
        // and the reload is skipped.
        reload(true);
      }
      catch (AppException ex)
      {
        Widgets.showError(ex.getMessage());
      }
    }
  }
  
  private Composite buildDetailsTab(Composite parent, TObject object)
  {
    Composite panel = createDetailPanel(parent);
    new LabelField(panel, object.q(strings[15]), object.get(strings[15])).highlight();
    new LabelField(panel, object.q(strings[1]), Boolean.valueOf(object.getBool(strings[1])));
    // Follows the same marker-or-suffix pattern as formatValue but uses its own table entries.
    new LabelField(panel, object.q(strings[13]), object.get(strings[18]).equalsIgnoreCase(strings[14]) ? strings[23] : object.get(strings[18]) + strings[24]);
    new LabelField(panel, object.q(strings[27]), object.get(strings[16]));
    new LabelField(panel, object.q(strings[28]), DateUtil.formatDate(object.get(strings[9])));
    new LabelField(panel, object.q(strings[11]), DateUtil.formatDate(object.get(strings[2])));
    // This row appears only when the flag column is true.
    if (object.getBool(strings[0])) {
      new LabelField(panel, object.q(strings[22]), Boolean.valueOf(object.getBool(strings[22])));
    }
    // Combines two columns into a single range display.
    new LabelField(panel, object.q(strings[10]), DateFormats.range(object.get(strings[26]), object.get(strings[29])));
    new LabelField(panel, object.q(strings[5]), object.get(strings[5]));
    
    return panel;
  }
  
  @Override
  protected void fillPanel(Composite parent, TObject object)
  {
    TabFolder folder = Widgets.createTabFolder(parent);
    folder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    TabItem detailsTab = new TabItem(folder, SWT.NONE);
    // Only the details tab title goes through translation; the other two tabs use their table text
    // directly.
    detailsTab.setText(SessionState.translate(strings[20]));
    detailsTab.setControl(buildDetailsTab(folder, object));
    
    // The tab items are stored on the controller, so each call to fillPanel replaces the
    // references left by the previous row.
    controller.secondTab = new TabItem(folder, SWT.NONE);
    controller.secondTab.setText(strings[8]);
    controller.secondTab.setControl(controller.buildSecondTab(folder, object));
    
    controller.thirdTab = new TabItem(folder, SWT.NONE);
    controller.thirdTab.setText(strings[17]);
    controller.thirdTab.setControl(controller.buildThirdTab(folder, object));
  }
}
