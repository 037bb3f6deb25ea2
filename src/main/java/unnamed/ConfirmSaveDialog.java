package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import shop.ResultDialog;
import shop.TextField2;
import shop.Widgets;

import tobject.TObject;

/** Shows a client schedule's definition for editing and saves the changed values when the user confirms. */
class ConfirmSaveDialog {
    // markers the settings pages read while they lay out: 0 keeps the layout of the chosen entry
    private static final int TAB_MODE = 0;
    private static final int FIELD_MODE = 0;
    // the values that can be changed: caption, keyword of the update command, column of the definition
    private static final String[][] PARAMETERS = {{"Description", "desc", "DESCRIPTION"},
            {"Options", "options", "OPTIONS"}, {"Objects", "objects", "OBJECTS"}, {"Priority", "priority", "PRIORITY"},
            {"Start time", "starttime", "START_DATE_TIME"}, {"Duration", "duration", "DURATION"},
            {"Duration units", "durunits", "DURATION"}, {"Period", "period", "PERIOD"},
            {"Period units", "perunits", "PERIOD"}, {"Day of week", "dayofweek", "DAY_OF_WEEK"}};

    private final Session2 session;
    private final TObject schedule;
    private final Map<String, TextField2> fields = new LinkedHashMap<>();
    private final Map<String, String> initial = new LinkedHashMap<>();

    ConfirmSaveDialog(Session2 session, TObject schedule) {
        this.session = session;
        this.schedule = schedule;
    }

    static int tabMode() {
        return TAB_MODE;
    }

    static int fieldMode() {
        return FIELD_MODE;
    }

    /** True when the schedule was changed. */
    boolean open() {
        return new Window().openDialog();
    }

    // "1 Hour(s)" is a number and a unit, "01/31/2024 20:00:00" a date and a time
    private static String part(String keyword, String value) {
        String[] words = value.trim().split("\\s+", 2);
        switch (keyword) {
            case "duration", "period":
                return words[0];
            case "durunits", "perunits":
                return words.length > 1 ? words[1].replace("(s)", "s") : "";
            case "starttime":
                return words.length > 1 ? words[1] : value.trim();
            default:
                return value.trim();
        }
    }

    private final class Window extends ResultDialog {
        Window() {
            super("Schedule " + schedule.get("SCHEDULE_NAME"));
        }

        @Override
        protected void fillContent(Composite container) {
            setAreaTitle("Change schedule " + schedule.get("SCHEDULE_NAME") + " of domain "
                    + schedule.get("POLICY_DOMAIN_NAME"));
            Composite grid = Widgets.createGrid(container, 2);
            for (String[] p : PARAMETERS) {
                String value = part(p[1], schedule.get(p[2]));
                initial.put(p[1], value);
                fields.put(p[1], new TextField2(grid, p[0], value, 255));
            }
        }

        @Override
        protected boolean checkInput() {
            StringBuilder command = new StringBuilder("update schedule ")
                    .append(NodeDialog.arg(schedule.get("POLICY_DOMAIN_NAME"))).append(' ')
                    .append(NodeDialog.arg(schedule.get("SCHEDULE_NAME")));
            int changed = 0;
            for (Map.Entry<String, TextField2> e : fields.entrySet()) {
                String value = e.getValue().getInput();
                if (!value.equals(initial.get(e.getKey()))) {
                    command.append(' ').append(e.getKey()).append('=').append(NodeDialog.arg(value));
                    changed++;
                }
            }
            if (changed == 0) {
                setMessage("Nothing was changed.");
                return false;
            }
            try {
                setResult(session.findResult(command.toString()));
            } catch (ServiceException e) {
                setErrorMessage(e.getMessage());
                return false;
            }
            session.refresh(Mode.SCHEDULES);
            setSaveOnOk(true);
            return true;
        }
    }
}
