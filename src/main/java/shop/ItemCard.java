/*
 * Collects a percentage gauge's settings in the constructor and setters, then builds the widgets
 * when create, build or render is called. Each call makes a new composite in the parent.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

// A gauge of a percentage: caption, bar and a text, the bar marked when the value is critical.
public class ItemCard {
    private final Composite parent;
    private final String caption;
    private final double percent;
    private final String text;
    private final boolean critical;
    private int mode;
    private int horizontalSpan = 1;
    private int verticalSpan = 1;

    public ItemCard(Composite parent, String caption, Double percent, String text, boolean critical) {
        this.parent = parent;
        this.caption = caption == null ? "" : caption;
        // Null or NaN becomes 0, and other values are clamped to 0..100; for example 123.4 gives
        // 100 and -5 gives 0.
        this.percent = percent == null || percent.isNaN() ? 0d : Math.max(0d, Math.min(100d, percent));
        this.text = text == null ? "" : text;
        this.critical = critical;
    }

    // 0: caption, bar and text; 1: bar with the percentage, then the text.
    public void setMode(int mode) {
        this.mode = mode;
    }

    public ItemCard setHorizontalSpan(int span) {
        horizontalSpan = span;
        return this;
    }

    public ItemCard setVerticalSpan(int span) {
        verticalSpan = span;
        return this;
    }

    public Composite create() {
        Composite card = new Composite(parent, SWT.NONE);
        // One column per widget. Mode 1 has bar, percentage and text; mode 0 with a caption has
        // caption, bar and text; without a caption only bar and text remain. Any mode other than 1
        // behaves like 0.
        card.setLayout(new GridLayout(mode == 1 || !caption.isEmpty() ? 3 : 2, false));
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = horizontalSpan;
        data.verticalSpan = verticalSpan;
        card.setLayoutData(data);
        if (mode != 1 && !caption.isEmpty()) {
            new Label(card, SWT.NONE).setText(caption);
        }
        ProgressBar bar = new ProgressBar(card, SWT.HORIZONTAL | SWT.SMOOTH);
        bar.setMaximum(100);
        // The bar holds whole percents, so 42.6 shows as 43, while the mode-1 label below prints
        // 42.6 %.
        bar.setSelection((int) Math.round(percent));
        // SWT.ERROR shows the bar in its error state on platforms that support bar states.
        bar.setState(critical ? SWT.ERROR : SWT.NORMAL);
        bar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        if (mode == 1) {
            new Label(card, SWT.NONE).setText(String.format("%.1f %%", percent));
        }
        Label value = new Label(card, SWT.NONE);
        value.setText(text);
        if (critical) {
            value.setForeground(ColorName.RED.color());
        }
        return card;
    }

    public Composite build() {
        return create();
    }

    public Composite render() {
        return create();
    }
}
