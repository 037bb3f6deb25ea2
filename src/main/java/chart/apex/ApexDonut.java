package chart.apex;

import org.eclipse.swt.widgets.Composite;

/**
 * Donut chart of named values.
 */
public class ApexDonut extends ApexChart {

    public ApexDonut(Composite parent) {
        super(parent, "donut", "");
    }
}
