/*
 * Builds a schedule definition from the form's fields and sends it to the server. matches fills a
 * TObject with the server's keyword values, and command turns those settings into a single command
 * line. runExport only shows the define line and sends nothing. applySettings checks whether the
 * schedule already exists, sends a define or an update, associates the nodes, refreshes both
 * schedule views and keeps a copy as the result. The fields are created elsewhere and must exist
 * before matches runs. The period fields, the spinner and the three tables are read only while
 * their controls have not been disposed.
 */
package unnamed;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import shop.CheckField;
import shop.ComboField;
import shop.DatePicker;
import shop.ItemEditor;
import shop.SpinnerField;
import shop.TablePanel;
import shop.TextField2;
import shop.ToggleSpinner;
import shop.Widgets;

import tobject.TObject;
import tobject.Value;

/** The form of a client schedule, saved as the server's schedule with the nodes to associate with it. */
class ExportSettingsPage extends ItemEditor {
    /**
     * Dates reach the server as month/day/year with a four-digit year, and times as 24-hour HH:mm,
     * so 9:05 in the evening becomes 21:05.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    // the values the fields offer: actions, subactions of two actions, duration units, schedule styles,
    // period units, days of the week, months and weeks of the month
    final ArrayList<String> optionKeys = list("INCREMENTAL", "SELECTIVE", "ARCHIVE", "BACKUP", "RESTORE", "RETRIEVE",
            "IMAGEBACKUP", "IMAGERESTORE", "COMMAND", "MACRO", "DEPLOY");
    /**
     * The empty first entry leaves SUBACTION out, because matches skips an empty subaction value.
     */
    final ArrayList<String> sortKeys = list("", "SYSTEMSTATE", "VM");
    final ArrayList<String> filterKeys = list("", "VAPP", "VM");
    /**
     * Choosing INDEFINITE makes matches send DURUNITS without any DURATION.
     */
    final ArrayList<String> tagLabels = list("MINUTES", "HOURS", "DAYS", "INDEFINITE");
    final ArrayList<String> formatKeys = list("CLASSIC", "ENHANCED");
    final ArrayList<String> columnKeys = list("HOURS", "DAYS", "WEEKS", "MONTHS", "YEARS", "ONETIME");
    final ArrayList<String> rowKeys = list("ANY", "WEEKDAY", "WEEKEND", "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY",
            "THURSDAY", "FRIDAY", "SATURDAY");
    final ArrayList<String> fieldKeys = list("ANY", "JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY",
            "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER");
    final ArrayList<String> sourceKeys = list("ANY", "FIRST", "SECOND", "THIRD", "FOURTH", "LAST");

    TabItem tabItem;
    ListEditor resultTable;
    ComboField inputPath;
    TextField2 fileName;
    TextField2 sheetName;
    Text titleText;
    ComboField mode2;
    ComboField category;
    Label statusLabel;
    TextField2 serverPath;
    Button actionButton;
    SpinnerField userName;
    SpinnerField remarks;
    DatePicker startDate;
    DatePicker endDate;
    SpinnerField comment;
    ComboField region;
    DatePicker dueDate;
    CheckField selectedOwner;
    ComboField formatSelector;
    SpinnerField notes;
    ComboField status;
    ComboField priority;
    ToggleSpinner exportFormat;
    TablePanel selectedTags;
    TablePanel excludedTags;
    TablePanel extraTags;
    /**
     * This stays an empty TObject until applySettings succeeds, so getResult returns an empty
     * object before that.
     */
    private TObject result = new TObject();

    ExportSettingsPage(Session2 session) {
        super(session);
    }

    /**
     * The values are copied into a new ArrayList, so the lists can grow or shrink, unlike the
     * fixed-size view that Arrays.asList returns.
     */
    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /** The schedule as saved, with the first associated node (NODE_NAME). */
    TObject getResult() {
        return result;
    }

    /**
     * A field counts as live when it is non-null and its control is not disposed: a TablePanel's
     * table is checked, and so is a FieldBase's control. Any other non-null object always counts
     * as live.
     */
    private static boolean live(Object field) {
        return field != null && !(field instanceof TablePanel t && t.getTable().isDisposed())
                && !(field instanceof shop.FieldBase f && f.getControl().isDisposed());
    }

    // the schedule's name and domain, its parameters (keyword = value) and the nodes to associate
    @Override
    protected boolean matches(TObject object) {
        // Without a name, the message appears at the name field and false comes back before
        // anything is put into the object.
        if (fileName.getInput().isEmpty()) {
            showInvalid(fileName.getControl(), "The schedule needs a name.");
            return false;
        }
        String action = mode2.getValue();
        // COMMAND and MACRO schedules take OBJECTS from serverPath and never get NODES.
        boolean command = action.equals("COMMAND") || action.equals("MACRO");
        // The schedule name is upper-cased. For the other actions, the text's line breaks and the
        // blanks around them become one space, so "a \n  b" becomes "a b". STARTTIME comes from
        // endDate's time. EXPIRATION is NEVER when the check box is set.
        object.put("DOMAIN", inputPath.getValue()).put("SCHEDULE", fileName.getInput().toUpperCase())
                .put("DESC", sheetName.getInput()).put("ACTION", action)
                .put("OBJECTS", command ? serverPath.getInput() : titleText.getText().trim().replaceAll("\\s*\\n\\s*", " "))
                .put("PRIORITY", userName.getNumber())
                .put("STARTDATE", startDate.getLocalDate().format(DATE)).put("STARTTIME", endDate.getLocalTime().format(TIME))
                .put("EXPIRATION", selectedOwner.isChecked() ? "NEVER" : dueDate.getLocalDate().format(DATE))
                .put("SCHEDSTYLE", formatSelector.getValue());
        // SUBACTION is sent only while its combo is enabled and holds a non-empty value.
        if (category.isEnabled() && !category.getValue().isEmpty())
            object.put("SUBACTION", category.getValue());
        // A maximum run time of 0 or less leaves MAXRUNTIME out.
        if (live(remarks) && remarks.getNumber() > 0)
            object.put("MAXRUNTIME", remarks.getNumber());
        object.put("DURUNITS", region.getValue());
        if (!region.getValue().equals("INDEFINITE"))
            object.put("DURATION", comment.getNumber());
        // The first schedule style sends PERIOD, PERUNITS and DAYOFWEEK from the period fields.
        // Any other style sends the three table selections joined by commas, for example
        // "JANUARY,MARCH". When the needed fields are gone, none of these keys are sent.
        if (formatSelector.getSelectionIndex() == 0 && live(notes)) {
            object.put("PERIOD", notes.getNumber()).put("PERUNITS", status.getValue()).put("DAYOFWEEK", priority.getValue());
        } else if (live(exportFormat)) {
            object.put("MONTH", String.join(",", selectedTags.getSelectedValues()))
                    .put("DAYOFMONTH", exportFormat.getValue())
                    .put("WEEKOFMONTH", String.join(",", excludedTags.getSelectedValues()))
                    .put("DAYOFWEEK", String.join(",", extraTags.getSelectedValues()));
        }
        // Node names are joined by commas. An empty table still sends NODES as an empty text, and
        // applySettings then skips the association.
        if (!command && resultTable != null)
            object.put("NODES", String.join(",", resultTable.getValues()));
        return true;
    }

    /**
     * The line is the verb, then the domain and the schedule, then every other non-empty entry as
     * a lower-case key=value, each value passed through NodeDialog.arg. For example, ACTION
     * becomes "action=" followed by the value. NODES is left out because applySettings sends it as
     * a separate association. Entries follow the TObject's iteration order.
     */
    private static String command(String verb, TObject settings) {
        StringBuilder line = new StringBuilder(verb).append(' ').append(NodeDialog.arg(settings.get("DOMAIN")))
                .append(' ').append(NodeDialog.arg(settings.get("SCHEDULE")));
        for (Map.Entry<String, Value> e : settings) {
            String key = e.getKey();
            if (!List.of("DOMAIN", "SCHEDULE", "NODES").contains(key) && !e.getValue().stringValue.isEmpty())
                line.append(' ').append(key.toLowerCase()).append('=').append(NodeDialog.arg(e.getValue().stringValue));
        }
        return line.toString();
    }

    void runExport() {
        TObject object = new TObject();
        // The settings go through Checks2.toSettings before the line is built, and the line is
        // only shown.
        if (matches(object))
            Widgets.showInfo(command("define schedule", Checks2.toSettings(object)));
    }

    void applySettings(TObject settings) throws ServiceException {
        // The schedule counts as existing when querying the schedules for this domain and name
        // returns any row.
        boolean exists = !session.findResult(Mode.SCHEDULES.command(NodeDialog.arg(settings.get("DOMAIN")) + " "
                + NodeDialog.arg(settings.get("SCHEDULE")))).isEmpty();
        setResult(session.findResult(command(exists ? "update schedule" : "define schedule", settings)));
        String nodes = settings.get("NODES");
        // Nodes are associated only when NODES is non-empty. The comma-separated list is sent as
        // it stands.
        if (!nodes.isEmpty())
            session.findResult("define association " + NodeDialog.arg(settings.get("DOMAIN")) + " "
                    + NodeDialog.arg(settings.get("SCHEDULE")) + " " + nodes);
        // Both views are refreshed, so the schedule list and the node-schedule list reflect the
        // change.
        session.refresh(Mode.SCHEDULES);
        session.refresh(Mode.NODESSCHEDULE);
        // NODE_NAME holds the first name in NODES, so "A,B" gives "A". With no nodes, split
        // returns one empty text, so NODE_NAME is empty.
        result = settings.clone().put("NODE_NAME", nodes.split(",")[0]);
    }
}
