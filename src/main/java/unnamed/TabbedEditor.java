/*
 * A page whose detail view is a tab folder. buildUi stores the selected item on the host and
 * builds two tabs from the host's page factories, keeping both TabItems on the host. ListTab later
 * reads the item for its query and relabels the main tab with its row count. New selects a row
 * from a configured setting when the reader has settings available, and edit and delete reload
 * after a successful session step.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.BasePage;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class TabbedEditor extends BasePage {
  final ReportHost host;
  private static final String[] STRINGS;

  // decodes the string table of this page
  static {
    final String[] strings = new String[5];
    final int[] mask = {76, 9, 19, 126, 53, 94, 116};
    int count = 0;
    String data = "";
    int length = data.length();
    int chunkLength = 18;
    int key = 124;
    boolean lastPart = false;
    int pos = -1;
    while (true) {
      pos++;
      final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < length) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      data = "";
      length = data.length();
      chunkLength = 9;
      key = 5;
      lastPart = true;
      pos = -1;
    }
    STRINGS = strings;
  }

  TabbedEditor(ReportHost parent, Composite composite, String[] strings) {
    // set first: the base constructor may call back into this page
    host = parent;
    super(composite, strings);
  }

  /**
   * Applies the filter without building it first, unlike the other two pages.
   */
  @Override
  protected void prepare() {
    applyFilter();
  }

  @Override
  protected TObject createItem() {
    return host.session.createObject(STRINGS[3]);
  }

  @Override
  protected TResult fetchResult() {
    try {
      return host.session.loadRows();
    } catch (ServiceException e) {
      Widgets.showError(e.getMessage());
    }
    // Reached only after a ServiceException, so the base page receives null.
    return null;
  }

  @Override
  protected boolean isValid(TObject obj) {
    return true;
  }

  @Override
  protected void openDialog() {
    new TabInitializer(host, this, host.session).run();
  }

  @Override
  public void onNew() {
    final ConfigReader reader = new ConfigReader(host.session);
    if (reader.isAvailable()) {
      // Passes the STRINGS[4] key and the matching setting to selectRow, only when the reader
      // reports it is available.
      selectRow(STRINGS[4], reader.getSettings().get(STRINGS[4]));
    }
  }

  @Override
  public void onEdit(TObject item) {
    final ItemCreator creator = new ItemCreator(host.session, item);
    reloadIf(creator.create());
  }

  @Override
  public void onDelete(TObject item) {
    // The prompt shows the STRINGS[1] text, while the query below uses the STRINGS[4] value.
    final String code = item.getText(STRINGS[1]);
    if (Widgets.confirm(STRINGS[0] + code)) {
      try {
        reloadIf(host.session.queryEntry(item.get(STRINGS[4])).isOk());
      } catch (ServiceException e) {
        Widgets.showError(e.getMessage());
      }
    }
  }

  @Override
  protected void buildUi(Composite composite, TObject item) {
    final TabFolder folder = new TabFolder(composite, SWT.NONE);

    // Set before the tab pages are built; ListTab reads host.item for its list query and for its
    // lookup.
    host.item = item;

    // Kept on the host so ListTab can rewrite this label with its row count.
    host.mainTab = new TabItem(folder, SWT.NONE);
    host.mainTab.setText(STRINGS[2]);
    host.mainTab.setControl(host.createMainPage(folder));

    // The second tab gets a control but no label here.
    host.altTab = new TabItem(folder, SWT.NONE);
    host.altTab.setControl(host.createAltPage(folder));

    final GridData data = new GridData(GridData.FILL_HORIZONTAL);
    // The folder fills the width, with a height hint of 450.
    data.heightHint = 450;
    folder.setLayoutData(data);
  }
}
