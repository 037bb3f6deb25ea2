/*
 * A titled line chart plotted against a date x axis.
 */
package chart.apex;

import org.eclipse.swt.widgets.Composite;

public class ApexLine extends ApexChart {

    public ApexLine(Composite parent, String title) {
        super(parent, "line", title);
        getJson().useDateAxis();
    }
}
