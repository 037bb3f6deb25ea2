package chart.apex;

import org.eclipse.swt.widgets.Composite;

/**
 * Horizontal bar chart over named categories.
 */
public class ApexHorizontal extends ApexChart {

    public ApexHorizontal(Composite parent, String title) {
        super(parent, "bar", title);
        getJson().setHorizontal();
    }
}
