/*
 * Shows every entry of a list entry as read-only fields above a free parameters field. On save it
 * sends "update <kind> <name> <parameters>" through the session. The name is the first entry's
 * value, and the kind comes from NewItemDialog.kind for the session's current list.
 */
package unnamed;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import shop.LabelField;
import shop.MultiLineField;
import shop.Widgets;

import tobject.TObject;
import tobject.Value;

/** Changes an entry of the session's current list (UPDATE kind name parameters, given as key=value ...). */
class EditItemDialog {
    private final Session2 session;
    private final TObject entry;
    private MultiLineField parametersField;

    EditItemDialog(Session2 session, TObject entry) {
        this.session = session;
        this.entry = entry;
    }

    private String name() {
        // The name is the trimmed value of the first entry; an entry with no values gives an empty
        // name.
        return entry.isEmpty() ? "" : entry.iterator().next().getValue().stringValue.trim();
    }

    // true when the server took the changes
    boolean show() {
        BasePage2.Form form = new BasePage2.Form(session, this::fill, this::save);
        form.setTitle(NewItemDialog.kind(session) + " " + name());
        form.setMessage("Parameters to change as the command line takes them, e.g. description=\"...\"");
        return form.openDialog();
    }

    private void fill(Composite parent) {
        Composite grid = Widgets.createGrid(parent, 2);
        for (Map.Entry<String, Value> e : entry)
            new LabelField(grid, entry.describeValue(e.getKey()), e.getValue().stringValue);
        parametersField = new MultiLineField(grid, "Parameters", "", 1000).grabSpace();
    }

    private boolean save() {
        // Line breaks and the spaces around them collapse into one space, e.g. "a=1\n  b=2"
        // becomes "a=1 b=2".
        String parameters = parametersField.getText().replaceAll("\\s*\\R\\s*", " ").trim();
        // An empty field counts as success, and nothing is sent.
        if (parameters.isEmpty())
            return true;
        // NewItemDialog.ask runs the command, and its boolean becomes the result of save and of
        // show.
        return NewItemDialog.ask(session,
                () -> session.ask("update " + NewItemDialog.kind(session) + " " + name() + " " + parameters));
    }
}
