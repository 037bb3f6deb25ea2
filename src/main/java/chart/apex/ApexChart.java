/*
 * Draws a chart by writing a whole HTML page into a Browser widget. The page loads the ApexCharts
 * script registered with RAP's resource manager and renders the options from a ChartJson that
 * callers fill. Construction only creates the widget and the JSON; nothing appears until show,
 * which can be called again to redraw with the current options. Without the script resource, the
 * page shows a message instead of a chart.
 */
package chart.apex;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.service.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/** A chart drawn by ApexCharts in a Browser widget; subclasses set the chart type. */
public abstract class ApexChart {

    // the ApexCharts script (npm package apexcharts, dist/apexcharts.min.js), shipped as a class path resource
    static final String SCRIPT = "apexcharts.min.js";

    private final Browser browser;
    private final ChartJson json;

    protected ApexChart(Composite parent, String type, String title) {
        browser = new Browser(parent, SWT.NONE);
        // Layout data is set only under a GridLayout, so under any other layout show never changes
        // the height.
        if (parent.getLayout() instanceof GridLayout) {
            GridData data = new GridData(GridData.FILL_BOTH);
            data.minimumHeight = 200;
            data.heightHint = 250;
            browser.setLayoutData(data);
        }
        json = new ChartJson(type, title);
    }

    public ChartJson getJson() {
        return json;
    }

    public void show() {
        if (browser.isDisposed()) {
            return;
        }
        // A positive JSON height replaces the height hint, so 400 gives a 400-pixel hint, and the
        // parent is laid out again.
        if (json.getHeight() > 0 && browser.getLayoutData() instanceof GridData data) {
            data.heightHint = json.getHeight();
            browser.getParent().layout(true);
        }
        String script = scriptLocation();
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">");
        if (script != null) {
            html.append("<script src=\"").append(script).append("\"></script>");
        }
        html.append("<style>html,body{margin:0;height:100%;overflow:hidden;font-family:sans-serif;font-size:12px}")
                .append("#chart{height:100%}</style></head><body><div id=\"chart\"></div><script>")
                .append("var options=").append(json).append(";")
                .append("if(window.ApexCharts){new ApexCharts(document.getElementById('chart'),options).render();}")
                .append("else{document.getElementById('chart').textContent='Chart script not available';}")
                .append("</script></body></html>");
        browser.setText(html.toString());
    }

    // a path from the context path: Browser.setText's page is served from rwt-resources/org.eclipse.swt.browser/,
    // so a relative location would resolve below it
    static String scriptLocation() {
        ResourceManager resources = RWT.getResourceManager();
        // Locked on the class, so two sessions do not check and register the resource at the same
        // time.
        synchronized (ApexChart.class) {
            if (!resources.isRegistered(SCRIPT)) {
                try (InputStream in = ApexChart.class.getResourceAsStream("/" + SCRIPT)) {
                    // With no such resource on the class path, this returns null and show leaves
                    // out the script tag.
                    if (in == null) {
                        return null;
                    }
                    resources.register(SCRIPT, in);
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return RWT.getRequest().getContextPath() + "/" + resources.getLocation(SCRIPT);
    }
}
