/*
 * Starts a task runner titled "File spaces" for a page and session, then has the session refresh
 * its list of all file spaces.
 */
package unnamed;

import shop.TaskRunner;

/** Reads the file spaces of the server again, off the UI thread, one read per session at a time. */
class OpenAction extends TaskRunner {
    OpenAction(SettingsPage6 page, Session2 session) {
        super(page, "File spaces", session);
        session.refresh(Mode.ALLFILESPACES);
    }
}
