/*
 * A page for one object type, driven by the host's session. Before display it builds its filter
 * and then applies it. New, edit and delete each run a session call or helper and reload the list
 * only when that step reports success; a ServiceException is shown in an error dialog instead. The
 * detail view joins selected text from related rows into a read-only text area, stores that text
 * back into the selected object, and offers a button that copies it.
 */
package unnamed;

import java.io.Serializable;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import shop.BasePage;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class CommentTab extends BasePage {
  final EditorHost2 host;
  /**
   * Filled once by the static initializer; the indexes used below pick lookup keys, a type name
   * and a prompt prefix from it.
   */
  private static final String[] STRINGS;

  // decodes the string table of this page
  static {
    final String[] strings = new String[16];
    final int[] mask = {109, 71, 106, 59, 124, 85, 79};
    int count = 0;
    String data = "";
    int length = data.length();
    int chunkLength = 28;
    int key = 1;
    boolean lastPart = false;
    int pos = -1;
    while (true) {
      pos++;
      // Each pass takes chunkLength characters from pos and XORs each with key combined with a
      // mask entry that repeats every 7 positions; the char just after a chunk holds the length of
      // the next one.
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
      // When the first run of data ends, the loop restarts once on a second run with its own
      // first-chunk length and key; lastPart makes the end of that second run leave the loop.
      data = "";
      length = data.length();
      chunkLength = 30;
      key = 111;
      lastPart = true;
      pos = -1;
    }
    STRINGS = strings;
  }

  CommentTab(EditorHost2 parent, Composite composite, String[] strings) {
    // set first: the base constructor may call back into this page
    this.host = parent;
    super(composite, strings);
  }

  @Override
  protected void prepare() {
    // Builds the filter before applying it.
    buildFilter();
    applyFilter();
  }

  @Override
  public void onNew() {
    reloadIf(new ListLoader(host.session).load());
  }

  @Override
  public void onEdit(TObject obj) {
    try {
      reloadIf(new EntryBuilder(host.session, obj, true).build());
    } catch (ServiceException e) {
      Widgets.showError(e.getMessage());
    }
  }

  @Override
  public void onDelete(TObject obj) {
    // The prompt shows the display text of the key field, but the lookup below uses that field's
    // raw value.
    final String name = obj.getText(STRINGS[2]);
    if (Widgets.confirm(STRINGS[9] + name)) {
      try {
        // Reload only when the session result reports success; on a ServiceException the list
        // stays as it was.
        reloadIf(host.session.findEntry(obj.get(STRINGS[2])).isOk());
      } catch (ServiceException e) {
        Widgets.showError(e.getMessage());
      }
    }
  }

  @Override
  protected TObject createItem() {
    return host.session.createObject(STRINGS[8]);
  }

  @Override
  protected TResult fetchResult() {
    try {
      return host.session.loadAll();
    } catch (ServiceException e) {
      Widgets.showError(e.getMessage());
      // On failure the base page gets an empty result, not null as in the other two pages.
      return TResult.EMPTY;
    }
  }

  @Override
  protected boolean isValid(TObject obj) {
    return true;
  }

  @Override
  protected void openDialog() {
    new ListDialog(this, host.session).run();
  }

  @Override
  public String getValue(TObject object, String name) {
    return super.getValue(object, name);
  }

  @Override
  protected void buildUi(Composite composite, TObject obj) {
    // One-column composite that holds the copy button above the text area.
    final Composite group = createComposite(1);
    final Button update = Widgets.createButton(group, 14);
    final Text text = new Text(group, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.READ_ONLY);

    // The listener reads the text at click time, so it copies the filled-in text rather than the
    // empty text present when it was created.
    update.addListener(SWT.Selection, (Listener & Serializable) event -> Widgets.copyText(text.getText()));
    final StringBuilder sb = new StringBuilder();
    try {
      // Related rows are queried by the selected object's STRINGS[6] value.
      final Iterator rows = host.session.findAll(obj.get(STRINGS[6])).iterator();
      while (rows.hasNext()) {
        final TObject row = (TObject) rows.next();
        final String code = row.get(STRINGS[5]).trim();
        // && binds tighter than ||. A row is dropped when its STRINGS[10] value is blank and its
        // code matches the object's STRINGS[1] value ignoring case, or when its STRINGS[13] value
        // is blank and its code is empty; e.g. code "ab" against " AB " with a blank STRINGS[10]
        // is dropped.
        final boolean skip =
          row.get(STRINGS[10]).trim().equals("") && code.equalsIgnoreCase(obj.get(STRINGS[1]).trim()) ||
          row.get(STRINGS[13]).trim().equals("") && code.isEmpty();
        if (!skip) {
          // Each kept row adds its trimmed STRINGS[12] value and a line separator, so non-empty
          // text ends with a separator.
          sb.append(row.get(STRINGS[12]).trim()).append(System.lineSeparator());
        }
      }
    } catch (ServiceException e) {
      // Rows appended before the failure are still stored and shown below.
      Widgets.showError(e.getMessage());
    }
    // Stored under the same key that was read from each row, so the selected object now holds the
    // joined text.
    obj.put(STRINGS[12], sb.toString());
    text.setText(sb.toString());
    Widgets.styleText(text, SWT.ITALIC);
    final GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.heightHint = 250;
    text.setLayoutData(data);
  }
}
