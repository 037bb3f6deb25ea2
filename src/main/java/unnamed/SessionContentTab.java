/*
 * A closable tab in the sessions category, titled with a session's name, that shows a monitor
 * panel for that session. The panel is built only when loadContent is called, and a service
 * failure shows an error and leaves the tab with no control.
 */
package unnamed;

import org.eclipse.swt.custom.CTabFolder;

import shop.ImageCache;
import shop.Widgets;

public class SessionContentTab extends BaseTab {
  private final Integer sessionId;

  public SessionContentTab(CTabFolder cTabFolder, Session2 session) {
    super(cTabFolder, TabType.SESSIONS, session.getName());
    // Only the id is kept, and the monitor panel is later built from that id.
    this.sessionId = session.getId();
    setShowClose(true);
    setImage(ImageCache.getImage(imageName));
  }

  public void loadContent() {
    try {
      MonitorPanel panel = new MonitorPanel(this.sessionId);
      // The panel is created under the tab folder and then set as this tab's control.
      content = panel.createContent(getParent());
      setControl(content);
    } catch (ServiceException e) {
      Widgets.showError(e.getMessage());
    }
  }

  /**
   * Image key for the tab icon, filled in by the static block below.
   */
  private static final String imageName;

  static {
    char[] chars = "".toCharArray();
    int index = 0;

    do {
      int key;
      switch (index % 7) {
        case 0:
          key = 108;
          break;
        case 1:
          key = 64;
          break;
        case 2:
          key = 97;
          break;
        case 3:
          key = 112;
          break;
        case 4:
          key = 40;
          break;
        case 5:
          key = 70;
          break;
        default:
          key = 34;
          break;
      }
      chars[index] = (char) (chars[index] ^ (32 ^ key));
      index++;
    } while (index < chars.length);

    imageName = new String(chars).intern();
  }
}
