/*
 * A column chart on a date x axis, plus a helper that lays out one zero-valued bucket per calendar
 * day for callers to fill before charting.
 */
package chart.apex;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;

import org.eclipse.swt.widgets.Composite;

import shop.func.MyShop;

public class ApexColumn extends ApexChart {

    public ApexColumn(Composite parent) {
        this(parent, "");
    }

    public ApexColumn(Composite parent, String title) {
        super(parent, "bar", title);
        getJson().useDateAxis();
    }

    public LinkedHashMap<Long, Double> getMapDates(LocalDateTime from, LocalDateTime to) {
        LinkedHashMap<Long, Double> days = new LinkedHashMap<>();
        // Both ends count whole days: from the 1st at 18:00 to the 3rd at 02:00 gives three keys,
        // midnight of each day; a to-day before the from-day gives an empty map.
        for (LocalDate day = from.toLocalDate(); !day.isAfter(to.toLocalDate()); day = day.plusDays(1)) {
            days.put(MyShop.toEpochMillis(day.atStartOfDay()), 0.0);
        }
        return days;
    }
}
