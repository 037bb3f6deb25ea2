/*
 * Gathers a schedule form's fields into a parameter object and saves it through Checks2. The
 * define and update pages create different fields, so almost every put picks whichever of two
 * fields the page made. checkInput goes through apply to loadSettings, which runs validate into
 * settings and then saves settings, with sources as the parameters. validate needs a schedule name
 * and a domain before it reads anything. It also rebuilds sources from scratch on every call, so
 * sources only ever holds the last validation.
 */
package unnamed;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import shop.CheckField;
import shop.ComboField;
import shop.DatePicker;
import shop.FieldBase;
import shop.ItemEditor;
import shop.SpinnerField;
import shop.TablePanel;
import shop.TextField;
import shop.TextField2;
import shop.ToggleSpinner;

import tobject.TObject;
import tobject.TResult;

/** Editor of a client schedule of a policy domain; the define and update pages (subclasses) build the fields. */
abstract class BaseSettingsPage extends ItemEditor {
    /**
     * Used for STARTDATE and EXPIRATION, which the server takes as month/day/year text; TIME
     * formats the start time as a separate parameter.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    /**
     * Filled by validate with the schedule name, the domain, the update command and a string copy
     * of every entry in sources.
     */
    protected TObject settings = new TObject();
    // the parameters the user set, as the command takes them
    protected final TObject sources = new TObject();
    // the policy domains the schedule can belong to
    protected final TResult dataSource, queryContext;

    /**
     * Each second name below refers to the same list object as the first one, not a copy, so a
     * subclass can use either name.
     */
    protected final ArrayList<String> choices = list("MINUTES", "HOURS", "DAYS", "INDEFINITE");
    protected final ArrayList<String> unitLabels = choices;
    protected final ArrayList<String> modeChoices = list("CLASSIC", "ENHANCED");
    protected final ArrayList<String> sortLabels = modeChoices;
    protected final ArrayList<String> firstChoices = list("HOURS", "DAYS", "WEEKS", "MONTHS", "YEARS", "ONETIME");
    protected final ArrayList<String> labels = firstChoices;
    protected final ArrayList<String> secondChoices = list("ANY", "WEEKDAY", "WEEKEND", "SUNDAY", "MONDAY",
            "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY");
    protected final ArrayList<String> values = secondChoices;
    protected final ArrayList<String> firstRows = list("ANY", "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL",
            "AUG", "SEP", "OCT", "NOV", "DEC");
    protected final ArrayList<String> options = firstRows;
    protected final ArrayList<String> secondRows = list("ANY", "FIRST", "SECOND", "THIRD", "FOURTH", "LAST");
    /**
     * The choices of the Action combo, which starts on INCREMENTAL.
     */
    private final ArrayList<String> actions = list("INCREMENTAL", "SELECTIVE", "ARCHIVE", "RESTORE", "RETRIEVE",
            "IMAGEBACKUP", "IMAGERESTORE", "COMMAND", "MACRO");

    // the name: a text of the define page, a field of the update page
    protected Text titleText;
    protected TextField2 titleField, noteField, notesField;
    protected TextField queryField, searchField;
    protected CheckField enabledCheck, flagCheck, endCheck, allDayCheck;
    protected SpinnerField amountSpinner, repeatSpinner, minutesSpinner, durationSpinner, intervalSpinner,
            minuteOffset, offsetSpinner;
    protected DatePicker dateField, timeField, startDate, endDate, endDateField, startDatePicker;
    protected ComboField choiceCombo, unitCombo, modeCombo, sortCombo, firstCombo, primaryCombo, secondCombo,
            secondaryCombo;
    protected ToggleSpinner toggleSpinner, rangeToggle;
    protected TablePanel firstTable, primaryTable, secondTable, secondaryTable, thirdTable, tertiaryTable;
    private ComboField actionCombo;
    private TextField2 objectsField, optionsField;

    protected BaseSettingsPage(Session2 session) {
        super(session);
        // Both names hold the one result that session.getNoteRecords() returned.
        dataSource = queryContext = session.getNoteRecords();
    }

    private static ArrayList<String> list(String... items) {
        // List.of gives an unmodifiable list, so it is copied into an ArrayList the fields can
        // hand on as mutable.
        return new ArrayList<>(List.of(items));
    }

    protected void addCustomFields(Composite parent) {
        // Pages that never call this leave these fields null, and put then skips ACTION, OBJECTS
        // and OPTIONS.
        actionCombo = new ComboField(parent, "Action", actions, "INCREMENTAL");
        objectsField = new TextField2(parent, "Objects", "", 255);
        optionsField = new TextField2(parent, "Options", "", 255);
    }

    @Override
    protected boolean checkInput() {
        // When validation fails, this returns false and nothing is sent to the server.
        return apply();
    }

    protected boolean apply() {
        return loadSettings();
    }

    protected boolean loadSettings() {
        // validate must succeed before saving, because the update command is only in settings
        // after it has run.
        if (!validate(settings))
            return false;
        // Checks2.save(settings, changes) takes the command from settings' COMMAND and the
        // parameters from sources. For example, domain STANDARD, name DAILY and priority 5 give
        // "update schedule STANDARD DAILY priority=5".
        setResult(Checks2.save(settings, sources));
        return true;
    }

    protected void save(String command) {
        // Runs a caller's command with the parameters of the last validate, so validate has to be
        // called first.
        setResult(Checks2.run(command, sources));
    }

    static String defineCommand(TObject settings) {
        // For example, domain STANDARD and schedule DAILY give "define schedule STANDARD DAILY".
        return "define schedule " + settings.get("POLICY_DOMAIN_NAME") + " " + settings.get("SCHEDULE_NAME");
    }

    @Override
    protected boolean matches(TObject target) {
        // Matching an object means filling it from the form; it fails exactly when validate does.
        return validate(target);
    }

    /** Takes the fields into sources and names the schedule in the target; false when a required value is missing. */
    protected boolean validate(TObject target) {
        // The page must create either titleText or titleField; titleText wins when both exist.
        String name = titleText != null ? titleText.getText().trim() : titleField.getText().trim();
        FieldBase domain = queryField != null ? queryField : searchField;
        // An empty name stops here before any required-field check runs. titleField is checked
        // only on the page that has it.
        if (name.isEmpty() || (titleField != null && !checkRequired(titleField)) || !checkRequired(domain))
            return false;
        // Keys are collected first and removed afterwards, so sources is not changed while forEach
        // is walking it. Clearing drops values left from an earlier call whose field is now empty
        // or disabled.
        ArrayList<String> old = new ArrayList<>();
        sources.forEach((key, value) -> old.add(key));
        old.forEach(sources::remove);
        put("ACTION", actionCombo);
        put("OBJECTS", objectsField);
        put("OPTIONS", optionsField);
        put("DESCRIPTION", noteField != null ? noteField : notesField);
        put("PRIORITY", amountSpinner != null ? amountSpinner : repeatSpinner);
        DatePicker day = dateField != null ? dateField : startDate;
        DatePicker time = timeField != null ? timeField : endDate;
        // Start date and time are sent only as a pair, split back into the two formatted
        // parameters after combine joins them.
        if (day != null && time != null) {
            LocalDateTime start = DatePicker.combine(day, time);
            sources.put("STARTDATE", start.format(DATE)).put("STARTTIME", start.format(TIME));
        }
        // the define page names the period spinner durationSpinner, the update page the duration spinner
        put("DURATION", minutesSpinner != null ? minutesSpinner : durationSpinner);
        put("DURUNITS", choiceCombo != null ? choiceCombo : unitCombo);
        put("MAXRUNTIME", minuteOffset != null ? minuteOffset : offsetSpinner);
        put("SCHEDSTYLE", modeCombo != null ? modeCombo : sortCombo);
        // When minutesSpinner exists, the page's durationSpinner holds the period; otherwise
        // intervalSpinner does.
        put("PERIOD", minutesSpinner != null ? durationSpinner : intervalSpinner);
        put("PERUNITS", firstCombo != null ? firstCombo : primaryCombo);
        put("DAYOFWEEK", secondCombo != null ? secondCombo : secondaryCombo);
        ToggleSpinner dayOfMonth = toggleSpinner != null ? toggleSpinner : rangeToggle;
        // Unlike put, this checks only that the spinner still exists, not that it is enabled.
        if (dayOfMonth != null && !dayOfMonth.getSpinner().isDisposed())
            sources.put("DAYOFMONTH", dayOfMonth.getValue());
        put("MONTH", firstTable != null ? firstTable : primaryTable);
        put("WEEKOFMONTH", secondTable != null ? secondTable : secondaryTable);
        put("DAYOFWEEK", thirdTable != null ? thirdTable : tertiaryTable);
        CheckField never = endCheck != null ? endCheck : allDayCheck;
        DatePicker expiration = endDateField != null ? endDateField : startDatePicker;
        // EXPIRATION needs both the check and the date field. A ticked check sends NEVER and the
        // date is ignored.
        if (never != null && expiration != null)
            sources.put("EXPIRATION", never.isChecked() ? "NEVER" : expiration.getLocalDate().format(DATE));
        // The domain is taken from the field the required check just passed, trimmed.
        target.put("SCHEDULE_NAME", name).put("POLICY_DOMAIN_NAME", domain.getText().trim());
        sources.forEach((key, value) -> target.put(key, value.stringValue));
        // Setting COMMAND makes Checks2 run this line instead of building a command from KIND and
        // NAME.
        target.put("COMMAND", "update schedule " + domain.getText().trim() + " " + name);
        return true;
    }

    private void put(String key, FieldBase field) {
        // Missing, disposed or disabled fields add nothing, so a disabled option is never sent.
        if (field == null || field.getControl().isDisposed() || !field.getControl().getEnabled())
            return;
        // A check box always yields YES or NO, a combo yields its value, and any other field
        // yields its trimmed text. Only empty text or an empty combo value is left out.
        String value = field instanceof CheckField check ? (check.isChecked() ? "YES" : "NO")
                : field instanceof ComboField combo ? combo.getValue() : field.getText().trim();
        if (!value.isEmpty())
            sources.put(key, value);
    }

    private void put(String key, TablePanel table) {
        // The table's selected rows are joined with commas. For example, JAN and MAR give
        // MONTH=JAN,MAR. With no selection the key is absent.
        if (table != null && !table.getTable().isDisposed() && !table.getSelectedValues().isEmpty())
            sources.put(key, String.join(",", table.getSelectedValues()));
    }
}
