/*
 * Builds a panel with a row of combos for days, group and name above a chart area. It first loads
 * 90 days of records so the group and name choices come from the longest period offered. The chart
 * is drawn through drawOnShow. Each draw reloads the chosen number of days and builds a column
 * chart filtered by the group and name.
 */
package unnamed;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.ComboField;
import shop.Widgets;

import tobject.TObject;

/** Stacked column chart of a server's records per day over a chosen period, filtered by item group and name. */
class ChartModeBuilder3 extends ChartSource {
    private static final List<String> PERIODS = List.of("7", "14", "30", "90");

    ChartModeBuilder3(TObject server) {
        // The store id is taken from the server record's ID column.
        super(server.getInt(Session2.ID));
    }

    Composite createContent(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 1);
        Composite controls = Widgets.createRow(panel, 7);
        ComboField period = new ComboField(controls, "Days", PERIODS, "30");
        // Loads the longest period offered, 90 days, before the name choices are built, so they
        // cover names from every period.
        load(LocalDate.now().minusDays(90).atStartOfDay(), LocalDateTime.now());
        ComboField group = new ComboField(controls, "Group", groupChoices(), "");
        ComboField name = new ComboField(controls, "Name", choices(objects.getColumnValues("name")), "");
        Composite area = Widgets.createGrid(panel, 1);
        drawOnShow(controls, area, () -> draw(area, period, group, name));
        return panel;
    }

    private void draw(Composite area, ComboField period, ComboField group, ComboField name) {
        // An empty choice falls back to the default of 30 days.
        int days = Integer.parseInt(period.getValue().isEmpty() ? "30" : period.getValue());
        load(LocalDate.now().minusDays(days).atStartOfDay(), LocalDateTime.now());
        new ColumnChart(this, area, "", days, name.getValue(), "", group.getValue());
    }
}
