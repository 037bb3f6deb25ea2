package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.MultiLineField;
import shop.TextField2;
import shop.Widgets;

import tobject.TObject;

/** The form of a server script; build() opens it and defines or updates the script on the server, line by line. */
class EntryBuilder {
    private final Session2 session;
    private final TObject script;
    private final boolean isNew;
    private final boolean withLines;
    private final List<Integer> lineNumbers = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private TextField2 nameField;
    private TextField2 descriptionField;
    private MultiLineField linesField;

    EntryBuilder(Session2 session, TObject script, boolean withLines) throws ServiceException {
        this.session = session;
        // The edits go onto this clone, which getScript hands back after a save.
        this.script = script.clone();
        // An empty NAME marks a new script, and a new script always shows the lines field.
        this.isNew = script.isEmptyValue("NAME");
        this.withLines = withLines || isNew;
        if (!isNew && withLines)
            for (TObject line : session.getChildLines(script.get("NAME"))) {
                // A line without LINE_NUMBER takes its position instead, e.g. the third line read
                // gets 3.
                lineNumbers.add(line.getIntOrDefault("LINE_NUMBER", lineNumbers.size() + 1));
                lines.add(line.get("COMMAND"));
            }
    }

    /** The script as saved; NAME is its name. */
    TObject getScript() {
        return script;
    }

    boolean build() {
        BasePage2.Form form = new BasePage2.Form(session, this::fill, this::save);
        form.setTitle(isNew ? "New script" : "Script " + script.get("NAME"));
        form.setMessage("One administrative command per line; the server runs the lines in order.");
        return form.openDialog();
    }

    private void fill(Composite parent) {
        Composite grid = Widgets.createGrid(parent, 2);
        nameField = new TextField2(grid, "Name", script.get("NAME"), 30).required();
        // The name can be typed only for a new script; an existing script keeps its name.
        nameField.setEditable(isNew);
        descriptionField = new TextField2(grid, "Description", script.get("DESCRIPTION"), 255);
        if (withLines)
            linesField = new MultiLineField(grid, "Lines", String.join("\n", lines), 1200).grabSpace();
    }

    private static String quoted(String text) {
        // Text that contains a double quote is wrapped in single quotes, e.g. say "hi" becomes
        // 'say "hi"'; any other text is wrapped in double quotes.
        return text.contains("\"") ? "'" + text + "'" : "\"" + text + "\"";
    }

    private boolean save() {
        String name = nameField.getText().trim().toUpperCase();
        List<String> edited = new ArrayList<>();
        // Blank lines are dropped and the rest are trimmed, so line positions count only non-blank
        // lines.
        if (linesField != null)
            for (String line : linesField.getText().split("\\R"))
                if (!line.isBlank())
                    edited.add(line.trim());
        // A new script needs a name and at least one line; an existing one needs only its name.
        if (name.isEmpty() || isNew && edited.isEmpty()) {
            Widgets.showError("A script needs a name and at least one line.");
            return false;
        }
        String description = descriptionField.getText().trim();
        try {
            if (isNew) {
                session.ask("define script " + name + " " + quoted(edited.get(0)) + " line=1"
                        + (description.isEmpty() ? "" : " description=" + quoted(description)));
                for (int i = 1; i < edited.size(); i++)
                    session.ask("update script " + name + " " + quoted(edited.get(i)) + " line=" + (i + 1));
            } else {
                // The description is always sent, even when unchanged or empty, in which case it
                // is sent as "".
                session.ask("update script " + name + " description=" + quoted(description));
                if (linesField != null) {
                    // The highest line number read, or 0 when the script had no lines, is where
                    // new lines are appended from.
                    int last = lineNumbers.isEmpty() ? 0 : lineNumbers.get(lineNumbers.size() - 1);
                    for (int i = 0; i < Math.max(edited.size(), lines.size()); i++) {
                        if (i >= edited.size())
                            session.ask("delete script " + name + " line=" + lineNumbers.get(i));
                        else if (i >= lines.size())
                            session.ask("update script " + name + " " + quoted(edited.get(i))
                                    + " line=" + (last += 5));
                        else if (!edited.get(i).equals(lines.get(i).trim()))
                            session.ask("update script " + name + " " + quoted(edited.get(i))
                                    + " line=" + lineNumbers.get(i));
                    }
                }
            }
            // The copy is updated only after every command has succeeded; commands already sent
            // before a failure stay applied on the server.
            script.put("NAME", name).put("DESCRIPTION", description);
            return true;
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return false;
        } finally {
            // The refresh runs on failure too, so the list shows whatever part of the save was
            // applied.
            session.refresh(Mode.SCRIPTS);
        }
    }
}
