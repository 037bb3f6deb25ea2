/*
 * A closable tab with a bold title for one server entry. It opens a Context connection, checks it,
 * and builds a side menu that holds a tree page and five buttons. initialize must run after
 * construction: it connects, logs server info, checks authorization, and only then builds the
 * layout and registers a selection listener on the tab folder. Four buttons each open a companion
 * tab for the same session (dashboard, activity log, sessions or console) unless a tab of that
 * type is already open; the fifth opens a text lookup dialog. dispose removes the listener and
 * releases the session.
 */
package unnamed;

import app.AppLogger;
import app.Startup;

import java.io.Serializable;
import java.util.logging.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.auth.SessionState;
import shop.ColorName;
import shop.DateFormats;
import shop.Fonts;
import shop.ImageCache;
import shop.Widgets;
import tobject.TObject;

public class SessionTab extends BaseTab {
  /**
   * The connection for this tab's entry. It is created in initialize and released in dispose, so
   * it is null until initialize runs.
   */
  private Context session;
  public final TObject entry;
  private final String title;
  /**
   * Set by buildLayout. The selection listener reads its active field, so it must exist before
   * that listener is registered.
   */
  public TreeMenuPage menuPage;
  /**
   * Registered on the tab folder only after initialize succeeds. It acts only when the selected
   * item is this tab, and then passes the menu page's active element to Checks2.use.
   */
  private final Listener selected = (Listener & Serializable) event -> {
    if (event.item == this)
      Checks2.use(menuPage.active);
  };
  /**
   * Shared table of labels, image keys and messages, read by fixed index throughout the class.
   */
  private static final String[] strings;

  static {
    // Fills the 38 slots in two passes over packed text. Each part's length is taken from the
    // character just before it.
    String[] decoded = new String[38];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = ' ';
    int position = -1;
    int base = 48;
    boolean secondPart = false;

    // two packed blocks, each a sequence of length-prefixed parts
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + partLength).toCharArray();
      int index = 0;

      do {
        int key;
        switch (index % 7) {
          case 0:
            key = 59;
            break;
          case 1:
            key = 122;
            break;
          case 2:
            key = 52;
            break;
          case 3:
            key = 77;
            break;
          case 4:
            key = 104;
            break;
          case 5:
            key = 121;
            break;
          default:
            key = 18;
            break;
        }
        // Each character is XORed with base combined with one of seven keys, which is chosen by
        // the index modulo 7.
        chars[index] = (char) (chars[index] ^ (base ^ key));
        index++;
      } while (index < chars.length);

      decoded[count++] = new String(chars).intern();

      // Moving past a part lands on the next length character; running past the end finishes the
      // current pass.
      if ((position += partLength) < packedLength) {
        partLength = packed.charAt(position);
        continue;
      }

      if (secondPart) {
        break;
      }

      // The second pass resets the position and packed data and switches base from 48 to 84.
      secondPart = true;
      packed = "";
      packedLength = "".length();
      partLength = ' ';
      position = -1;
      base = 84;
    }

    strings = decoded;
  }

  public SessionTab(CTabFolder cTabFolder, TObject entry, String url, String title) {
    // The url becomes the tab text through BaseTab. The title is kept for the tree menu page, and
    // the tooltip is read from the entry.
    super(cTabFolder, TabType.TSM, url);

    this.title = title;
    this.entry = entry;

    setShowClose(true);
    setImage(ImageCache.getImage(strings[10]));
    setFont(Fonts.TABBOLD.font());
    setToolTipText(entry.get(strings[12]));
  }

  @Override
  public void dispose() {
    // The folder listener is removed first, so it cannot fire for a tab that is being disposed.
    getParent().removeListener(SWT.Selection, selected);
    session.release();
    super.dispose();
  }

  private void openConsole() {
    try {
      // Skips creation when a console tab for this session is already open, so repeated clicks do
      // not duplicate it.
      if (DateFormats.isTabOpen(session, TabType.CONSOLE)) {
        return;
      }

      try {
        // The console is prepared before its tab is created. A service failure here is swallowed,
        // so the user sees neither a tab nor a message.
        session.prepareConsole();
        ConsoleTab consoleTab = new ConsoleTab(SessionState.getInstance().tabView.tabFolder, session);
        consoleTab.buildContent();
      } catch (ServiceException e) {
        //ignored
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  private void openDashboard() {
    try {
      // Same guard as the console: reuse any open dashboard tab for this session instead of adding
      // another.
      if (DateFormats.isTabOpen(session, TabType.DASHBOARD)) {
        return;
      } else {
        DashboardTab dashboardTab = new DashboardTab(SessionState.getInstance().tabView.tabFolder, session);
        dashboardTab.reload();
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  private void openActivityLog() {
    try {
      if (DateFormats.isTabOpen(session, TabType.ACTLOG)) {
        return;
      } else {
        final ActivityLogTab x = new ActivityLogTab(SessionState.getInstance().tabView.tabFolder, session);
        x.load();
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  private void openSessions() {
    try {
      if (DateFormats.isTabOpen(session, TabType.SESSIONS)) {
        return;
      } else {
        final SessionContentTab tab = new SessionContentTab(SessionState.getInstance().tabView.tabFolder, session);
        tab.loadContent();
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  private void buildLayout(Composite composite, final Session2 session) throws ServiceException {
    // Two-column grid. The left column stacks the tree above a gray button strip that takes only
    // its natural height, and the right column fills the remaining space.
    content = new Composite(composite, SWT.NONE);

    content.setLayoutData(new GridData(GridData.FILL_BOTH));
    content.setLayout(Widgets.gridLayout(2, 0, 0, 0, 0, 0, 0, false));

    Composite firstpanel = new Composite(content, SWT.NONE);
    firstpanel.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, true));
    firstpanel.setLayout(Widgets.gridLayout(1, 0, 0, 0, 0, 0, 0, false));

    Composite treecomposite = new Composite(firstpanel, SWT.NONE);
    treecomposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    treecomposite.setLayout(new FillLayout());

    Composite buttoncomposite = new Composite(firstpanel, SWT.NONE);
    buttoncomposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    buttoncomposite.setLayout(Widgets.gridLayout(1, 5, 0, 0, 0, 0, 0, false));
    buttoncomposite.setBackground(ColorName.LIGHTGRAYTREE.color());

    Composite rightcomposite = new Composite(content, SWT.NONE);
    rightcomposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    rightcomposite.setLayout(new FillLayout());

    // The tree area and the right area are both handed to TreeMenuPage. Creating it here sets
    // menuPage before initialize registers the listener that reads it.
    menuPage = new TreeMenuPage(treecomposite, rightcomposite, session, title);

    // Each button takes a translated label and an icon key from the string table, and its listener
    // opens the matching tab.
    Button buttonhome = createButton(buttoncomposite, SessionState.translate(strings[9]), strings[33]);
    buttonhome.addListener(SWT.Selection, (Listener & Serializable) event -> openDashboard());

    Button buttonactlog = createButton(buttoncomposite, SessionState.translate(strings[2]), strings[1]);
    buttonactlog.addListener(SWT.Selection, (Listener & Serializable) event -> openActivityLog());

    Button buttonsessions = createButton(buttoncomposite, SessionState.translate(strings[7]), strings[23]);
    buttonsessions.addListener(SWT.Selection, (Listener & Serializable) event -> openSessions());

    Button buttonconsole = createButton(buttoncomposite, SessionState.translate(strings[20]), strings[32]);
    buttonconsole.addListener(SWT.Selection, (Listener & Serializable) event -> openConsole());

    Button buttontabfind = createButton(buttoncomposite, SessionState.translate(strings[24]), strings[17]);
    // Each click opens a new lookup dialog for this session with empty initial text.
    buttontabfind.addListener(SWT.Selection,
        (Listener & Serializable) event -> new TextLookupDialog(session, "").open());
  }

  private Button createButton(Composite parent, String title, String imagekey) {
    // Shared button styling: full width, left aligned, with an image and a data tag taken from the
    // string table.
    final Button button = Widgets.button(parent, title);
    button.setImage(ImageCache.getImage(imagekey));
    button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    button.setData(strings[27], strings[14]);
    button.setAlignment(SWT.LEFT);
    return button;
  }

  /**
   * Returns true only when connection, server info, settings, authorization and layout all
   * succeed. Every failure path disposes the tab and returns false.
   */
  public boolean initialize() {
    try {
      session = new Context(this.entry);
    } catch (ServiceException e) {
      Widgets.showError(strings[30]);
      // Uses super.dispose rather than dispose because session is still null here, and this
      // class's dispose would call release on it.
      super.dispose();
      return false;
    }

    // A failed connection is detected afterwards through isConnected, not through a caught
    // exception.
    session.connect();

    if (!session.isConnected()) {
      String error = strings[15];
      AppLogger.LOGGER_MAIN.write(Level.WARNING, error);
      Widgets.showError(error);
      super.dispose();
      return false;
    }

    try {
      TObject serverInfo = session.getServerInfo();
      // Settings from the main config are applied after server info is read. A null info object
      // skips only the log line.
      session.applySettings(Startup.mainConfig.getSettings());

      if (serverInfo != null) {
        AppLogger.LOGGER_MAIN.write(Level.INFO, session.getName() + strings[5] + serverInfo.get(strings[16]) + strings[4]
            + serverInfo.get(strings[31]) + strings[25] + serverInfo.get(strings[21]));
      }

    } catch (ServiceException e) {
      String error = e.getMessage();
      AppLogger.LOGGER_MAIN.write(Level.WARNING, error);
      Widgets.showError(error);

      // From this point session exists, so the full dispose can release it.
      dispose();
      return false;
    }

    // An unauthorized session is only logged; no error dialog is shown.
    if (!session.isAuthorized()) {
      AppLogger.LOGGER_MAIN.write(Level.WARNING, strings[26]);
      dispose();
      return false;
    }

    try {
      buildLayout(getParent(), session);
    } catch (ServiceException e) {
      Widgets.showError(e.getMessage());
      // content must be nulled because buildLayout assigns it before any step that can fail;
      // otherwise the check below would keep a half-built layout.
      content = null;
    }

    if (content == null) {
      dispose();
      return false;
    }

    setControl(content);
    // The listener is added last, once menuPage exists and the control is in place.
    getParent().addListener(SWT.Selection, selected);

    return true;
  }
}
