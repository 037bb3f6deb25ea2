/*
 * Builds the administrator's access-list tab. It collects the user roles into the type-filter list
 * and places an AccessListPanel with user, role, store name and store number columns in a fill
 * composite. Other classes read the tab's fields back; AccessToolDialog, for one, uses context,
 * which allows edits only to a pure system administrator.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.ToolItem;

import app.UserRole;
import app.auth.SessionState;

import shop.TextField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;

/** The administrator's tab of the access list: which console user may see the servers of which store. */
public class AccessListTab extends BaseTab {
    final Rights context = new Rights(SessionState.getInstance());
    // the roles for the type filter: position 0 stands for all, then each role at the position of its id
    final TResult types = new TResult();
    ToolItem actionItem;
    TextField typeFilter;

    record Rights(SessionState session) {
        boolean canEdit() {
            return session.isPureSystemAdmin();
        }
    }

    public AccessListTab(CTabFolder folder) {
        super(folder, TabType.ADMIN, "Access list");
        setShowClose(true);
        Map<Integer, String> roles = new TreeMap<>();
        for (TObject role : UserRole.labels()) {
            Iterator<Map.Entry<String, Value>> pair = role.iterator();
            // Each role object is read by position: its first entry is taken as the numeric id and
            // its second as the label, so the entry order matters, and a non-numeric first value
            // throws.
            roles.put(Integer.valueOf(pair.next().getValue().stringValue), pair.next().getValue().stringValue);
        }
        types.add(new TObject().put("label", "").put("role", 0));
        // The TreeMap keeps its keys sorted, so the roles follow the blank row in ascending id
        // order.
        roles.forEach((id, label) -> types.add(new TObject().put("label", label).put("role", id)));
        content = Widgets.createFillComposite(folder, 1);
        new AccessListPanel(this, content, new String[] {"USER_NAME|User|180", "ROLE|Role|190", "STORE_NAME|Store|200",
                "STORE_ID|Store no.|80|R"});
        setControl(content);
    }
}
