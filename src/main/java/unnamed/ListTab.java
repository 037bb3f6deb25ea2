/*
 * A list page whose rows come from a session query keyed by the host's current item, which
 * TabbedEditor.buildUi assigns on its host. Loading the list also rewrites the label of the host's
 * main tab with the row count. Validation requires two fields, and one column is shown through
 * formatBool. New, edit and delete each delegate to a helper and reload when it reports success.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class ListTab extends BasePage {
  final ReportHost host;
  private static final String[] STRINGS;

  // decodes the string table of this page
  static {
    final String[] strings = new String[6];
    final int[] mask = {51, 64, 91, 115, 96, 104, 42};
    int count = 0;
    String data = "";
    int length = data.length();
    int chunkLength = 10;
    int key = 15;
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
      chunkLength = 12;
      key = 53;
      lastPart = true;
      pos = -1;
    }
    STRINGS = strings;
  }

  ListTab(ReportHost parent, Composite composite, String[] strings, EnumSet flags) {
    // set first: the base constructor may call back into this page
    host = parent;
    super(composite, strings, flags);
  }

  @Override
  protected void prepare() {
    // Columns load before the filter is built, an extra step the other two pages do not take.
    loadColumns();
    buildFilter();
    applyFilter();
  }

  @Override
  protected TObject createItem() {
    return host.session.createObject(STRINGS[0]);
  }

  @Override
  protected TResult fetchResult() {
    try {
      TResult result = host.session.queryList(host.item.get(STRINGS[5]));
      // The label becomes the prefix followed by the count; a result of 12 rows shows the prefix
      // then "12".
      host.mainTab.setText(STRINGS[3] + result.size());
      return result;
    } catch (ServiceException e) {
      Widgets.showError(e.getMessage());
    }
    // Reached only after a ServiceException, so the base page receives null here.
    return null;
  }

  @Override
  protected boolean isValid(TObject root) {
    // Both keys must pass the base class's required check.
    return checkRequired(root, new String[]{ STRINGS[1], STRINGS[4] });
  }

  @Override
  protected void openDialog() {
    new ListDialog(this, host.session).run();
  }

  @Override
  public void onNew() {
    final ItemLookup processor = new ItemLookup(
      host.session,
      host.item.get(STRINGS[1])
    );
    reloadIf(processor.lookup());
  }

  @Override
  public String getValue(TObject obj, String name) {
    // Only the STRINGS[2] column, matched ignoring case, is formatted as a boolean; every other
    // column returns the raw value.
    if (name.equalsIgnoreCase(STRINGS[2])) {
      return formatBool(obj.getBool(name));
    } else {
      return obj.get(name);
    }
  }

  @Override
  public void onDelete(TObject root) {
    reloadIf(new ReportExporter(host.session, this).export());
  }

  @Override
  public void onEdit(TObject item) {
    reloadIf(new ItemUpdater(host.session, item).update());
  }

  @Override
  protected void buildUi(Composite composite, TObject item) {
  }
}
