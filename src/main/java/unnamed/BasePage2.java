/*
 * Base of a retention-rule definition form. The constructor loads the choice lists from the
 * session and wraps an ItemEditor whose content and OK check call the subclass's buildContents()
 * and load(). isValid() turns the filled fields into the command, the rule's name and PARAM.*
 * entries. applyUpdate() sends a command and hands its reply to the dialog. open() shows the
 * dialog and reports whether it was confirmed.
 */
package unnamed;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import shop.CheckField;
import shop.ComboField;
import shop.DatePicker;
import shop.ItemEditor;
import shop.TablePanel;
import shop.TextField;
import shop.TextField2;
import shop.ToggleSpinner;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/**
 * Defines a retention rule on a server: the page fills the form (buildContents) and saves it (load); open() tells
 * whether the user confirmed and the server took the rule.
 */
public abstract class BasePage2 {
    /**
     * Adapts the ItemEditor to the two callbacks: fill builds the content and save decides whether
     * OK closes the dialog.
     */
    static final class Form extends ItemEditor {
        private final Consumer<Composite> fill;
        private final BooleanSupplier save;

        Form(Session2 session, Consumer<Composite> fill, BooleanSupplier save) {
            super(session);
            this.fill = fill;
            this.save = save;
        }

        @Override
        protected void fillContent(Composite parent) {
            fill.accept(parent);
        }

        @Override
        protected boolean checkInput() {
            return save.getAsBoolean();
        }

        @Override
        protected boolean matches(TObject object) {
            // Always true, so only the save callback decides whether OK succeeds.
            return true;
        }

        /**
         * Lets applyUpdate() store the server's reply as the dialog's result.
         */
        void result(TResult result) {
            setResult(result);
        }
    }

    /**
     * Month/day/four-digit-year and 24-hour time, the forms put into startdate and starttime.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    final Session2 session;
    private final Form form;
    /**
     * Stays an empty object unless a subclass fills it.
     */
    TObject settings = new TObject();

    // first tab: the rule itself
    TextField2 titleField;
    CheckField checkField;
    ToggleSpinner amountSpinner;
    DatePicker startDate;
    DatePicker startTime;
    CheckField optionalCheck;
    TextField2 noteField;

    // second tab: what the rule covers, chosen by node and node group or by domain and file space
    ComboField comboField;
    /**
     * The two choices of the coverage combo.
     */
    final ArrayList<String> enabledFlag = new ArrayList<>(List.of("Nodes and node groups", "Domains and file spaces"));
    /**
     * Filled by the constructor: node names, first-column values of fetchSixthRows, categories,
     * first-column values of fetchFifthRows, and distinct FILESPACE_NAME values.
     */
    final ArrayList<String> valuesList = new ArrayList<>();
    final ArrayList<String> optionsA = new ArrayList<>();
    final ArrayList<String> optionsB = new ArrayList<>();
    final ArrayList<String> optionsC = new ArrayList<>();
    final ArrayList<String> queryRoot = new ArrayList<>();
    TablePanel leftTable;
    TablePanel rightTable;
    TablePanel middleTable;
    TablePanel bottomTable;
    TextField textInput;

    // third and fourth tab
    ToolbarPanel toolbar;
    TextField2 commentField;
    SummaryPanel2 summary;

    protected BasePage2(Session2 session) {
        this.session = session;
        // The method references are bound to this, so the subclass's buildContents and load run
        // when the dialog builds its content and when OK is pressed.
        this.form = new Form(session, this::buildContents, this::load);
        try {
            valuesList.addAll(session.getItemNames());
            optionsA.addAll(firstColumn(session.fetchSixthRows()));
            optionsB.addAll(session.getCategories());
            optionsC.addAll(firstColumn(session.fetchFifthRows()));
            queryRoot.addAll(session.getEntries().getDistinctValues("FILESPACE_NAME"));
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
    }

    private static List<String> firstColumn(TResult rows) {
        List<String> values = new ArrayList<>();
        // Keeps each first-column value once, in the order it first appears.
        for (TObject row : rows)
            if (!values.contains(row.iterator().next().getValue().stringValue))
                values.add(row.iterator().next().getValue().stringValue);
        return values;
    }

    public abstract void buildContents(Composite parent);

    // saves the form; false keeps the dialog open
    protected abstract boolean load();

    public void setPageTitle(String title) {
        form.setTitle(title);
    }

    public void setPageDescription(String description) {
        form.setMessage(description);
    }

    public void initializeBounds() {
        form.initializeBounds();
    }

    public boolean open() {
        return form.openDialog();
    }

    // the definition the user saved (its NAME is the rule's name)
    public TObject getResult() {
        return settings;
    }

    private static boolean usable(Object field) {
        // A FieldBase must be undisposed and enabled, and a TablePanel must have an undisposed
        // table; null or any other type gives false.
        return field instanceof shop.FieldBase f ? !f.getControl().isDisposed() && f.isEnabled()
                : field instanceof TablePanel t && !t.getTable().isDisposed();
    }

    private static void list(TObject target, String parameter, TablePanel panel) {
        // Nothing is written when the panel has no selection; the chosen values are joined with
        // commas.
        if (usable(panel) && !panel.getSelectedValues().isEmpty())
            target.put("PARAM." + parameter, String.join(",", panel.getSelectedValues()));
    }

    /** Copies the form into the definition: the command, the rule's name and its parameters (PARAM.name). */
    protected boolean isValid(TObject target) {
        if (titleField == null || titleField.getText().isBlank()) {
            Widgets.showError("The rule needs a name.");
            return false;
        }
        target.put("COMMAND", "define retrule");
        // The name is trimmed and upper-cased: " keep30 " becomes "KEEP30".
        target.put("NAME", titleField.getText().trim().toUpperCase());
        target.put("RETENTION_RULE_NAME", target.get("NAME"));
        // These fields are read without a usable() check, so they must have been created.
        target.put("PARAM.active", checkField.getValue(app.Answer.YES_NO));
        target.put("PARAM.retention", amountSpinner.getValue());
        target.put("PARAM.startdate", startDate.getLocalDate().format(DATE));
        target.put("PARAM.starttime", startTime.getLocalTime().format(TIME));
        if (usable(optionalCheck))
            target.put("PARAM.retainsubfiles", optionalCheck.getValue(app.Answer.YES_NO));
        // Note and comment are joined with one space and trimmed; when both are empty, no
        // description is added.
        String description = (noteField.getText() + " " + (usable(commentField) ? commentField.getText() : "")).trim();
        if (!description.isEmpty())
            target.put("PARAM.description", description);
        list(target, "nodes", leftTable);
        list(target, "nodegroups", rightTable);
        list(target, "domains", middleTable);
        list(target, "mgmtclasses", bottomTable);
        if (usable(textInput) && !textInput.getText().isBlank())
            target.put("PARAM.filespaces", textInput.getText().trim());
        // Nodes checked in the toolbar go after any nodes picked in leftTable: a picked "A,B" and
        // a checked C give "A,B,C".
        if (toolbar != null && !toolbar.getCheckedRows().isEmpty()) {
            List<String> nodes = new ArrayList<>(toolbar.getCheckedRows().getColumnValues("NODE_NAME"));
            if (target.hasKey("PARAM.nodes"))
                nodes.add(0, target.get("PARAM.nodes"));
            target.put("PARAM.nodes", String.join(",", nodes));
        }
        return true;
    }

    protected void applyUpdate(String command) throws ServiceException {
        form.result(session.ask(command));
        // Reloads the rule members so the lists show what the command changed.
        session.refresh(Mode.RULEMEMBERS);
    }
}
