/*
 * Shows the server definitions whose SERVER_NAME is among the group's members, as split from
 * MEMBERS when the table is built. Each load reads the cached server list through the owner's
 * holder session.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.ConfigFlag;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/** The member servers of a server group with their definitions, under the group list. */
class ServerGroupTable extends BasePage {
    private final ServerGroupPanel owner;
    private final List<String> members = new ArrayList<>();

    ServerGroupTable(ServerGroupPanel owner, Composite parent, String[] columns, EnumSet<ConfigFlag> flags, TObject group) {
        super(parent, columns, flags);
        this.owner = owner;
        // Commas and whitespace both separate names, which are upper-cased: "srv1, SRV2 srv3"
        // gives SRV1, SRV2, SRV3.
        for (String member : group.get("MEMBERS").split("[,\\s]+"))
            if (!member.isBlank())
                members.add(member.toUpperCase());
    }

    @Override
    protected TResult loadResult() {
        TResult rows = new TResult();
        try {
            // Server names are upper-cased too, so membership holds whatever case either side was
            // written in.
            for (TObject server : owner.holder.session.fetchSeventhRows())
                if (members.contains(server.get("SERVER_NAME").toUpperCase()))
                    rows.add(server);
        } catch (ServiceException e) {
            // A failed read shows the error and leaves the table empty.
            Widgets.showError(e.getMessage());
        }
        return rows;
    }
}
