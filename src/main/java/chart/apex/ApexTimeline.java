/*
 * A range-bar chart laid horizontally over a date axis, so each bar spans from a start time to an
 * end time.
 */
package chart.apex;

import org.eclipse.swt.widgets.Composite;

/** Timeline: one lane per name, bars from start to end time. */
public class ApexTimeline extends ApexChart {

    public ApexTimeline(Composite parent) {
        super(parent, "rangeBar", "");
        getJson().setHorizontal();
        getJson().useDateAxis();
    }
}
