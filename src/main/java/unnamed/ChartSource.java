/*
 * Holds one server's chart data from the console's session store. load replaces objects, results
 * and groups for a time span; subclasses must call it before groupChoices, since groups is empty
 * until then. drawOnShow draws once at once and again on each Show click, clearing the area first
 * so charts do not pile up.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Startup;

import shop.ComboField;
import shop.Widgets;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

/**
 * What the column and horizontal charts of a server read from the console's store: its records of a period
 * (objects), the items kept for it (results) and the group (category) of each item name (groups).
 */
abstract class ChartSource {
    final int storeId;
    TResult objects = new TResult();
    TResult results = new TResult();
    final Map<String, String> groups = new HashMap<>();

    ChartSource(int storeId) {
        this.storeId = storeId;
    }

    void load(LocalDateTime from, LocalDateTime to) {
        // The span's two ends are passed to the store as epoch milliseconds.
        objects = Startup.sessionStore.findEntries(storeId, "%", MyShop.toEpochMillis(from), MyShop.toEpochMillis(to));
        results = Startup.sessionStore.findItems(Integer.valueOf(storeId));
        // Groups from an earlier load are dropped first. An item name listed twice keeps the
        // category of its last item.
        groups.clear();
        for (TObject item : results) {
            groups.put(item.get("name"), item.get("category"));
        }
    }

    static List<String> choices(List<String> values) {
        List<String> list = new ArrayList<>();
        // The empty first entry is the value the chart combos start on.
        list.add("");
        list.addAll(ComboField.optionsOf(values));
        return list;
    }

    List<String> groupChoices() {
        return choices(new ArrayList<>(groups.values()));
    }

    static void drawOnShow(Composite controls, Composite area, Runnable draw) {
        Widgets.createButton(controls, "Show").addListener(SWT.Selection, (Listener & Serializable) e -> {
            Widgets.clear(area);
            draw.run();
            // Relayout is needed because the chart controls were created after the area was last
            // laid out.
            area.layout(true, true);
        });
        draw.run();
    }
}
