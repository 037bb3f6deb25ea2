/*
 * A closable tab with the activity-log image, titled with the session's name. It keeps only the
 * session's id; load() builds a PageForm for that id. If building fails, load() shows the error
 * and disposes the tab.
 */
package unnamed;

import org.eclipse.swt.custom.CTabFolder;

import shop.ImageCache;
import shop.Widgets;

public class ActivityLogTab extends BaseTab {
    private final Integer sessionId;

    public ActivityLogTab(CTabFolder folder, Session2 session) {
        super(folder, TabType.ACTLOG, session.getName());
        this.sessionId = session.getId();
        setShowClose(true);
        setImage(ImageCache.getImage("actlog"));
    }

    public void load() {
        try {
            content = new PageForm(sessionId).createContents(getParent());
            setControl(content);
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            dispose();
        }
    }
}
