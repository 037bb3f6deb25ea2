/*
 * Offers two ways to build a task runner. One is titled by a session's name and reads through that
 * session. The other is titled "Restore tasks" for a restore panel and marks the panel active.
 */
package unnamed;

import shop.BasePage;
import shop.TaskRunner;

/** Reads the rows of a page from its server off the UI thread and shows them. */
class EditorDialog extends TaskRunner {
    EditorDialog(BasePage page, Session2 session) {
        super(page, session.getName(), session);
    }

    // the task list of a client's restore panel: its refresh task reads the tasks again at the next tick
    EditorDialog(SyncSettingsPanel panel, BasePage page) {
        super(page, "Restore tasks", panel);
        // The panel is marked active as soon as the runner is built, before any task runs.
        panel.active = true;
    }
}
