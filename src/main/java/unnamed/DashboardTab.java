/*
 * Closable dashboard tab for one record: the constructor keeps the record id and sets title, close
 * button and icon, and reload builds the view into the tab, disposing the tab when no content
 * comes back.
 */
package unnamed;

import org.eclipse.swt.custom.CTabFolder;

import shop.Widgets;
import shop.ImageCache;

/**
 * Closable tab showing a dashboard.
 */
class DashboardTab extends BaseTab {
    // unpacks the icon key
    static {
        char[] str = "".toCharArray();
        int j = 0;
        do {
            // Each char is XORed with 53 combined with a value picked by its position modulo 7, so
            // the pattern repeats every seven chars; the interned result is the icon key.
            str[j] = (char) (str[j] ^ (53 ^ (j % 7 == 0 ? 42
                    : j % 7 == 6 ? 54
                    : j % 7 == 5 ? 94
                    : j % 7 == 4 ? 117
                    : j % 7 == 3 ? 93
                    : j % 7 == 2 ? 84
                    : 43)));
            j++;
        } while (j < str.length);
        iconKey = new String(str).intern();
    }

    private static final String iconKey;
    private final Integer recordId;

    public DashboardTab(CTabFolder folder, Context context) {
        super(folder, TabType.DASHBOARD, context.getTitle());
        this.recordId = context.getRecordId();
        setShowClose(true);
        setImage(ImageCache.getImage(iconKey));
    }

    public void reload() {
        try {
            content = new DashboardView(recordId).createContent(getParent());
            // Null content closes the tab instead of installing an empty control, and the method
            // returns before setControl is reached.
            if (content == null) {
                dispose();
                return;
            }
            setControl(content);
        } catch (ServiceException ex) {
            Widgets.showError(ex.getMessage());
        }
    }
}
