/*
 * Collects the distinct short values of the page's rows, sorted ignoring case, and offers them in
 * a text field seeded with the page's current filter. getResult opens the form and waits until it
 * closes. OK returns the trimmed text; any other close returns the current filter unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;
import tobject.Value;

/** Asks for the text to filter a list by, offering the values its rows hold; cancelled, the filter stays. */
class RunFlags {
    private final Session2 session;
    private final BasePage page;
    private TextField valueField;
    private String result = "";

    RunFlags(Session2 session, BasePage page) {
        this.session = session;
        this.page = page;
    }

    String getResult() {
        List<String> values = new ArrayList<>();
        for (TObject row : page.getRows())
            for (Map.Entry<String, Value> e : row) {
                String value = e.getValue().stringValue.trim();
                // Only values under 40 characters are offered; duplicates are skipped by exact
                // match, so Abc and abc both appear.
                if (!value.isEmpty() && value.length() < 40 && !values.contains(value))
                    values.add(value);
            }
        values.sort(String.CASE_INSENSITIVE_ORDER);
        BasePage2.Form form = new BasePage2.Form(session, parent -> fill(parent, values), () -> {
            // The save callback keeps the text and always accepts it, so OK always closes the
            // form.
            result = valueField.getText().trim();
            return true;
        });
        form.setTitle("Filter");
        form.setMessage("Show the rows that hold this text.");
        return form.openDialog() ? result : page.filterText();
    }

    private void fill(Composite parent, List<String> values) {
        valueField = new TextField(Widgets.createGrid(parent, 2), "Text", values, page.filterText());
    }
}
