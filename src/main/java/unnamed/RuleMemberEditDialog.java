/*
 * Edit form for one retention rule. open makes a BasePage2.Form, and fill seeds the description,
 * period and active fields from the rule row. save sends update retrule and then refreshes the
 * rule list whatever happened.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.CheckField;
import shop.TextField2;
import shop.ToggleSpinner;
import shop.Widgets;

import tobject.TObject;

/** Changes a retention rule: description, retention period and whether it is active (UPDATE RETRULE). */
class RuleMemberEditDialog {
    private final Session2 session;
    private final TObject rule;
    private TextField2 descriptionField;
    private ToggleSpinner retentionField;
    private CheckField activeField;

    RuleMemberEditDialog(Session2 session, TObject rule) {
        this.session = session;
        this.rule = rule;
    }

    /**
     * The rule is named by the trimmed value of its first column, or empty for an empty row; this
     * name goes into both the title and the command.
     */
    private String name() {
        return rule.isEmpty() ? "" : rule.iterator().next().getValue().stringValue.trim();
    }

    boolean open() {
        BasePage2.Form form = new BasePage2.Form(session, this::fill, this::save);
        form.setTitle("Retention rule " + name());
        form.setMessage("Changes apply to the retention sets the rule makes from now on.");
        return form.openDialog();
    }

    private void fill(Composite parent) {
        Composite grid = Widgets.createGrid(parent, 2);
        descriptionField = new TextField2(grid, "Description", rule.get("DESCRIPTION"), 255);
        retentionField = new ToggleSpinner(grid, "Retention period",
                RetentionSetEditDialog.days(RetentionSetEditDialog.value(rule, "RETENTION_PERIOD")), "days", "NOLIMIT", 0,
                30000);
        // Checked when the ACTIVE column starts with Y in any case, so Yes and y both check it; a
        // missing column gives an unchecked box.
        activeField = new CheckField(grid, "Active", RetentionSetEditDialog.value(rule, "ACTIVE").toUpperCase().startsWith("Y"));
    }

    private boolean save() {
        try {
            // active is sent as the check field's value in app.Answer.YES_NO form; the period is
            // sent as the spinner gives it.
            session.ask("update retrule " + name() + " description=" + QueryDialog.quote(descriptionField.getText().trim())
                    + " retention=" + retentionField.getValue() + " active=" + activeField.getValue(app.Answer.YES_NO));
            return true;
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return false;
        } finally {
            session.refresh(Mode.RULEMEMBERS);
        }
    }
}
