/*
 * The constructor reads the server list and splits the group's MEMBERS text into upper-case names.
 * fill() builds the fields from those, and save(), run when the form is confirmed, turns the
 * difference between old and chosen members into commands. It sends define or update of the group
 * first, then one define grpmember for all added members and one delete grpmember per removed one.
 * Only after that does it write the new values into its copy of the group.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.TablePanel;
import shop.TextField2;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/**
 * The form of a server group: its name (for a new group), description and member servers. build() opens it and,
 * when the user confirms, defines or updates the group and its members on the server.
 */
class ServerGroupEntryBuilder {
    private final Session2 session;
    private final TObject group;
    private final boolean isNew;
    private final ArrayList<String> servers = new ArrayList<>();
    private final List<String> members = new ArrayList<>();
    private TextField2 nameField;
    private TextField2 descriptionField;
    private TablePanel memberList;

    ServerGroupEntryBuilder(Session2 session, TObject group) throws ServiceException {
        this.session = session;
        // save() writes the saved values into this clone, which getGroup() returns to the caller.
        this.group = group.clone();
        // An empty SERVER_GROUP marks a new group, as with the empty object ServerGroupReader
        // passes.
        this.isNew = group.isEmptyValue("SERVER_GROUP");
        // The choices of the member list are the cached server definitions; rows without a
        // SERVER_NAME are skipped.
        for (TObject server : session.fetchSeventhRows())
            if (!server.isEmptyValue("SERVER_NAME"))
                servers.add(server.get("SERVER_NAME"));
        // Commas and whitespace both separate names, and each is upper-cased so it compares with
        // the chosen ones: "srv1, SRV2 srv3" gives SRV1, SRV2, SRV3.
        for (String member : group.get("MEMBERS").split("[,\\s]+"))
            if (!member.isBlank())
                members.add(member.toUpperCase());
    }

    /** The group as saved; SERVER_GROUP is its name. */
    TObject getGroup() {
        return group;
    }

    boolean build() {
        // The form gets fill() to build its fields and save() to run on confirmation; build()
        // returns what openDialog() answers.
        BasePage2.Form form = new BasePage2.Form(session, this::fill, this::save);
        form.setTitle(isNew ? "New server group" : "Server group " + group.get("SERVER_GROUP"));
        form.setMessage("A server group lets commands be routed to all its member servers at once.");
        return form.openDialog();
    }

    private void fill(Composite parent) {
        Composite grid = Widgets.createGrid(parent, 2);
        nameField = new TextField2(grid, "Name", group.get("SERVER_GROUP"), 64).required();
        // Only a new group's name can be typed; an existing group is updated under the name it
        // has.
        nameField.setEditable(isNew);
        descriptionField = new TextField2(grid, "Description", group.get("DESCRIPTION"), 255);
        // The panel is handed a new list of the current members, so its changes never reach
        // members, which save() still needs as the old state.
        memberList = new TablePanel(grid, servers, "Member servers", 13).withValues(new ArrayList<>(members));
        memberList.setHorizontalSpan(2);
    }

    private boolean save() {
        // Trimmed and upper-cased, so "grp a" is sent as "GRP A" and compares with existing names.
        String name = nameField.getText().trim().toUpperCase();
        if (name.isEmpty()) {
            Widgets.showError("The group needs a name.");
            return false;
        }
        List<String> chosen = new ArrayList<>();
        memberList.getSelectedValues().forEach(m -> chosen.add(m.toUpperCase()));
        try {
            // The group itself is defined or updated first, since the member commands name it; the
            // description goes through QueryDialog.quote.
            TResult result = session.ask((isNew ? "define" : "update") + " servergroup " + name + " description="
                    + QueryDialog.quote(descriptionField.getText().trim()));
            // Added members are the chosen ones not among the old: members [A, B] and chosen [B,
            // C] give one define for C and one delete for A.
            List<String> added = new ArrayList<>(chosen);
            added.removeAll(members);
            if (!added.isEmpty())
                result.addAllMessages(session.ask("define grpmember " + name + " " + String.join(",", added)));
            // Each removed member needs its own delete command.
            for (String removed : members)
                if (!chosen.contains(removed))
                    result.addAllMessages(session.ask("delete grpmember " + name + " " + removed));
            // The group object changes only after every command succeeded; MEMBERS is written with
            // ", " between names.
            group.put("SERVER_GROUP", name).put("DESCRIPTION", descriptionField.getText().trim())
                    .put("MEMBERS", String.join(", ", chosen));
            return true;
        } catch (ServiceException e) {
            // A failure after the define leaves the commands already sent in effect on the server,
            // and the form is told the save did not succeed.
            Widgets.showError(e.getMessage());
            return false;
        } finally {
            // The cached server-group list is dropped whether the save succeeded or not, so the
            // lists read the server again.
            session.refresh(Mode.SERVERGROUP);
        }
    }
}
