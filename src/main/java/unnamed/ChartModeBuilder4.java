/*
 * Builds a row with a day picker, a measure combo and a group combo above a chart area. It loads
 * the last 30 days once so the group combo has choices. On each draw it reloads just the chosen
 * day and builds a horizontal chart for the chosen measure and group.
 */
package unnamed;

import java.time.LocalDate;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.ComboField;
import shop.DatePicker;
import shop.Widgets;

/** Horizontal chart of the largest sums of a server's records on a chosen day, by measure and item group. */
class ChartModeBuilder4 extends ChartSource {
    private static final List<String> MEASURES = List.of("Amount", "Quantity");

    ChartModeBuilder4(int storeId) {
        super(storeId);
    }

    Composite createContent(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 1);
        Composite controls = Widgets.createRow(panel, 7);
        DatePicker day = new DatePicker(controls, "Day", LocalDate.now());
        ComboField measure = new ComboField(controls, "Measure", MEASURES, MEASURES.get(0));
        // The end is the start of tomorrow, so the group choices include today's records.
        load(LocalDate.now().minusDays(30).atStartOfDay(), LocalDate.now().plusDays(1).atStartOfDay());
        ComboField group = new ComboField(controls, "Group", groupChoices(), "");
        Composite area = Widgets.createGrid(panel, 1);
        drawOnShow(controls, area, () -> draw(area, day, measure, group));
        return panel;
    }

    private void draw(Composite area, DatePicker day, ComboField measure, ComboField group) {
        // Replaces the 30-day load with only the picked day's records before charting.
        load(day.getStartOfDay(), day.getEndOfDay());
        // A negative selection index (nothing selected) is clamped to 0, the first measure,
        // "Amount".
        new HorizontalChart(this, area, group.getValue(), "", Math.max(0, measure.getSelectionIndex()), day);
    }
}
