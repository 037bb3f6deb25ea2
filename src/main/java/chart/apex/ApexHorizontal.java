/*
 * A titled bar chart whose bars run horizontally across category rows.
 */
package chart.apex;

import org.eclipse.swt.widgets.Composite;

public class ApexHorizontal extends ApexChart {

    public ApexHorizontal(Composite parent, String title) {
        super(parent, "bar", title);
        getJson().setHorizontal();
    }
}
