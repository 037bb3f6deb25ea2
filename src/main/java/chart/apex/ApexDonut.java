/*
 * A donut chart with no title, using the "donut" chart type.
 */
package chart.apex;

import org.eclipse.swt.widgets.Composite;

public class ApexDonut extends ApexChart {

    public ApexDonut(Composite parent) {
        super(parent, "donut", "");
    }
}
