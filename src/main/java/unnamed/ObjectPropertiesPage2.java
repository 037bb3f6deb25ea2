/*
 * Holds the column layout for the event page, three check fields and the start values of two of
 * them. open switches the shared session to the event list and then builds the panel with this
 * object as its owner.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.CheckField;

/** Host of the event history page: its status filters with their start values and the server's session. */
class ObjectPropertiesPage2 {
    static final String[] COLUMNS = {"STATUS|Status|90", "POLICY_DOMAIN_NAME|Domain|110", "SCHEDULE_NAME|Schedule|140",
            "NODE_NAME|Node|140", "SCHEDULED_START|Scheduled start|150", "ACTUAL_START|Actual start|150",
            "COMPLETED|Completed|150", "RESULT|Result|60|R", "REASON|Reason|200"};

    final Host context;
    CheckField primaryCheck;
    CheckField secondaryCheck;
    CheckField tertiaryCheck;
    // the filters' start values: show the missed and the pending events
    final boolean secondaryDefault = true;
    final boolean tertiaryDefault = true;

    ObjectPropertiesPage2(Session2 session) {
        // Host wraps the session, so the panel reaches it as context.service.
        context = new Host(session);
    }

    // the page reads the current list of the session: the schedule events
    void open(Composite parent) {
        context.service.setMode(Mode.EVENTS);
        new ObjectPropertiesPanel(this, parent, COLUMNS);
    }

    static final class Host {
        final Session2 service;

        Host(Session2 service) {
            this.service = service;
        }
    }
}
