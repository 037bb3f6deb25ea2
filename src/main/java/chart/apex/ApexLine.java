package chart.apex;

import org.eclipse.swt.widgets.Composite;

/**
 * Line chart over time.
 */
public class ApexLine extends ApexChart {

    public ApexLine(Composite parent, String title) {
        super(parent, "line", title);
        getJson().useDateAxis();
    }
}
