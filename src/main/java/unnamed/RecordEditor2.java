/*
 * Builds a closable admin tab whose page lists the console users from the session store. For the
 * selected user it shows a nested page of the servers and nodes that user may see. formatValue
 * turns the numeric role, the log-in type and the enabled flag into text, using label to map an id
 * through (id, label) rows. applyRow writes into panel, which is null until buildDetails has run.
 */
package unnamed;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.Startup;
import app.UserRole;
import app.UserType;

import shop.BasePage;
import shop.ConfigFlag;
import shop.DateFormats;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;

/** The administrator's tab of the console users; below, the servers and nodes the selected user may see. */
public class RecordEditor2 extends BaseTab {
    // what the page of the selected user shows: its rows and the label with their count
    static final class Part {
        final Label separator;
        /**
         * Replaced as a whole by applyRow, not added to.
         */
        TResult localResults = new TResult();

        Part(Label separator) {
            this.separator = separator;
        }
    }

    Part panel;

    public RecordEditor2(CTabFolder folder) {
        super(folder, TabType.ADMIN, "Users");
        setShowClose(true);
        content = Widgets.createFillComposite(folder, 1);
        new BasePage(content, new String[] {"NAME|User|160", "DISPLAY_NAME|Name|200", "EMAIL|Mail|200",
                "ROLE|Role|190", "USER_TYPE|Log-in|180", "ENABLED|Enabled|70"}) {

            @Override
            protected TResult getResult() {
                return Startup.sessionStore.findUsers();
            }

            @Override
            public void onNew() {
                // The list reads again only when the wizard ends with OK.
                if (new UserWizardPage().open() == Window.OK)
                    reload(true);
            }

            @Override
            public String formatValue(TObject user, String key) {
                if (key.equalsIgnoreCase("ROLE"))
                    return label(UserRole.labels(), user.getInt("role"));
                if (key.equalsIgnoreCase("USER_TYPE")) {
                    String type = label(UserType.clientTypes(), user.getInt("user_type"));
                    // A type that is not among the client types is looked up among the
                    // administrator types; if neither has it, the cell is empty.
                    return type.isEmpty() ? label(UserType.spAdminTypes(), user.getInt("user_type")) : type;
                }
                if (key.equalsIgnoreCase("ENABLED"))
                    return yesNo(user.getBool("enabled"));
                return user.get(key);
            }

            @Override
            protected void buildDetails(Composite area, TObject user) {
                Composite head = Widgets.createGrid(area, 2);
                Widgets.addLabel(head, "Servers and nodes " + user.get("name") + " may see:");
                panel = new Part(new Label(head, SWT.NONE));
                new OrderEditPage(RecordEditor2.this, area, new String[] {"SERVER_NAME|Server|160",
                        "TEXT|Nodes|400", "SERVER_ENABLED|Collected|80"}, EnumSet.of(ConfigFlag.NO_DETAILS), user);
            }
        };
        setControl(content);
    }

    // the label of an id among rows of (id, label) pairs, read by position as ComboField reads them
    private static String label(TResult rows, int id) {
        for (TObject row : rows) {
            Iterator<Map.Entry<String, Value>> pair = row.iterator();
            // The first entry of each row is compared as text with the id, and the second is
            // returned. For rows (1, Admin) and (2, Client), id 2 gives Client and id 7 gives an
            // empty string.
            if (pair.next().getValue().stringValue.equals(String.valueOf(id)))
                return pair.next().getValue().stringValue;
        }
        return "";
    }

    /** Reads what the user may see: the store's entries of the user, one per server, with the server's name. */
    void applyRow(TObject user) {
        TResult rows = new TResult();
        // Computed once per user, so every row carries the same CLIENT flag.
        boolean client = UserRole.fromId(user.getInt("role")) == UserRole.CLIENT;
        for (TObject entry : Startup.sessionStore.findEntries(user.getInt("id"))) {
            TObject server = DateFormats.find(entry.getInt("entry_key"));
            // SERVER_ENABLED is true only when the server was found and either has no enabled key
            // or has it set; a server that comes back as an empty object shows as not collected.
            rows.add(entry.clone().put("SERVER_NAME", server.get("name")).put("SERVER_ENABLED", !server.isEmpty()
                    && (!server.hasKey("enabled") || server.getBool("enabled"))).put("CLIENT", client));
        }
        panel.localResults = rows;
    }
}
