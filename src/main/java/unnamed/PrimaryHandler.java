/*
 * Opening an entry hands a clone of it to the panel's history list, so later changes made there do
 * not reach the kept entry.
 */
package unnamed;

import tobject.TObject;

/** A top-level entry of a client's backup tree: opening it puts it on the restore list of the details tab. */
class PrimaryHandler {
    private final SyncSettingsPanel panel;
    private final TObject item;

    PrimaryHandler(SyncSettingsPanel panel, TObject item) {
        this.panel = panel;
        this.item = item;
    }

    void open() {
        panel.addHistoryItem(item.clone());
    }
}
