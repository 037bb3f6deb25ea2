/*
 * Shows the server's client node settings in a two-column form and writes back only the ones the
 * user changed. Current values come from the status read once in the constructor. checkInput
 * compares each field with that status, sends one SET command per differing value, then refreshes
 * the session's status list.
 */
package unnamed;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.ComboField;
import shop.ResultDialog;
import shop.TextField2;
import shop.Widgets;

import tobject.TObject;

/**
 * The server's settings for client nodes: open or closed registration and how client schedules run. The values are
 * read from the server's status when the dialog is made; a changed value is set with the server's SET command.
 */
class ConfigDialog extends ResultDialog {
    private final Session2 session;
    private final TObject status;
    private ComboField registration;
    private ComboField modes;
    private TextField2 randomize;
    private TextField2 maxSessions;

    ConfigDialog(Session2 session) throws ServiceException {
        super("Client node settings");
        this.session = session;
        this.status = session.getPreferences(false);
        setAreaTitle("Client node settings of " + session.getName());
        setWidth(520);
    }

    private String value(String key) {
        // Strips percent signs and surrounding spaces so status values compare with field input:
        // "5 %" becomes "5".
        return status.get(key).replace("%", "").trim();
    }

    @Override
    protected void fillContent(Composite container) {
        Composite grid = Widgets.createGrid(container, 2);
        registration = new ComboField(grid, "Registration", List.of("Open", "Closed"), value("REGISTRATION"));
        modes = new ComboField(grid, "Scheduling modes", List.of("Any", "Polling", "Prompted"), value("SCHEDULING_MODES"));
        randomize = new TextField2(grid, "Randomization (%)", value("SCHEDULE_RANDOMIZATION_PERCENTAGE"), 3)
                .withFormat("\\d*");
        maxSessions = new TextField2(grid, "Scheduled sessions (%)", value("MAXIMUM_SCHEDULED_SESSIONS"), 3)
                .withFormat("\\d*");
    }

    private void set(String parameter, String key, String wanted) throws ServiceException {
        // Case is ignored in the comparison and the value is sent in lower case: Closed against
        // CLOSED sends nothing, while Closed against OPEN sends set registration closed.
        if (!wanted.isEmpty() && !wanted.equalsIgnoreCase(value(key)))
            mergeResult(session.ask("set " + parameter + " " + wanted.toLowerCase()));
    }

    @Override
    protected boolean checkInput() {
        // The settings are sent in order and the first failure stops the rest, leaving the earlier
        // ones applied. The error becomes the dialog message and false is returned.
        try {
            set("registration", "REGISTRATION", registration.getValue());
            set("schedmodes", "SCHEDULING_MODES", modes.getValue());
            set("randomize", "SCHEDULE_RANDOMIZATION_PERCENTAGE", randomize.getInput());
            set("maxschedsessions", "MAXIMUM_SCHEDULED_SESSIONS", maxSessions.getInput());
        } catch (ServiceException e) {
            setMessage(e.getMessage());
            return false;
        } finally {
            // Runs on success and failure alike, since some settings may have changed either way.
            session.refresh(Mode.STATUS);
        }
        setSaveOnOk(true);
        return true;
    }
}
