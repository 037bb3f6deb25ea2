/*
 * Starts from the session's ENTRY template, fills in what the item adds, and hands the result to
 * ItemUpdater.
 */
package unnamed;

import java.util.Map;

import tobject.TObject;
import tobject.Value;

/** Opens the form of an entry of the list (ItemUpdater) on a copy of the entry that names the server and list. */
class ItemCreator {
    private final Session2 session;
    private final TObject item;

    ItemCreator(Session2 session, TObject item) {
        this.session = session;
        this.item = item;
    }

    // true when the server took the change
    boolean create() {
        TObject template = session.createObject("ENTRY");
        for (Map.Entry<String, Value> e : item) {
            // Only plain values (no nested object) for keys the template lacks are copied, so the
            // template's own values always win over the item's.
            if (e.getValue().object == null && !template.hasKey(e.getKey())) {
                template.put(e.getKey(), e.getValue().stringValue);
            }
        }
        return new ItemUpdater(session, template).update();
    }
}
