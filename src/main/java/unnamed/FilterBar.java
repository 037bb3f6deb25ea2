/*
 * Fills a combo with a leading "no filter" entry followed by the saved filters' names in row
 * order. Selecting an entry applies that filter's setting_value to the page.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.ComboField;

import tobject.TResult;

/** The saved filters of the console (name and text) in a page's bar: choosing one puts its text into the page's search. */
class FilterBar {
    private static final String NONE = "(no saved filter)";

    FilterBar(BasePage page, Composite bar, TResult filters) {
        List<String> names = new ArrayList<>();
        names.add(NONE);
        names.addAll(filters.getColumnValues("name"));
        ComboField field = new ComboField(bar, "Filter", names, NONE);
        field.addListener(SWT.Selection, (Listener & Serializable) e -> {
            // Entry 0 is the "no filter" entry, and entry n maps to row n-1, so the third entry
            // applies row 1's text. Choosing entry 0 applies an empty text.
            int index = field.intValue();
            page.applyValue(index > 0 ? filters.getRow(index - 1).get("setting_value") : "");
        });
    }
}
