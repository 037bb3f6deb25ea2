/*
 * Collects the non-empty VOLUME_NAME values of the selected rows and asks for confirmation. It
 * then sends one delete command per volume and carries on past each failure.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import shop.Widgets;

import tobject.TObject;

// Deletes the volumes selected on a volume list, after the user confirmed.
class ListCommand {
    private final Session2 service;
    private final VolumeListPage page;

    ListCommand(Session2 service, VolumeListPage page) {
        this.service = service;
        this.page = page;
    }

    // true when at least one volume was deleted
    boolean execute() {
        List<String> names = new ArrayList<>();
        for (TObject row : page.getSelectedRows())
            if (!row.isEmptyValue("VOLUME_NAME"))
                names.add(row.get("VOLUME_NAME"));
        // With nothing selected or a declined confirmation, execute returns false before any
        // command is sent.
        if (names.isEmpty() || !Widgets.confirm("Delete the volumes " + String.join(", ", names) + "?"))
            return false;
        List<String> errors = new ArrayList<>();
        int deleted = 0;
        for (String name : names) {
            try {
                service.ask("delete volume " + name);
                deleted++;
            } catch (ServiceException e) {
                errors.add(name + ": " + e.getMessage());
            }
        }
        // The volume list is refreshed even when every delete failed, and the failures are shown
        // together afterwards. For example, three names with one failure show one error line and
        // return true.
        service.refresh(Mode.VOLUMES);
        if (!errors.isEmpty())
            Widgets.showError(String.join("\n", errors));
        return deleted > 0;
    }
}
