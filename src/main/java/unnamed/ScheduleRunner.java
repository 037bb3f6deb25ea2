/*
 * TaskRunner titled with the schedule name from the page's settings; reading is left to the base.
 */
package unnamed;

import shop.TaskRunner;

/** Reads the nodes of a schedule again, off the UI thread, one read per session at a time. */
class ScheduleRunner extends TaskRunner {
    ScheduleRunner(NodeSchedulePage page, Session2 session) {
        super(page, page.settings.get("SCHEDULE_NAME"), session);
    }
}
