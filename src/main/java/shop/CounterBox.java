/*
 * Extends LabelField with setters suited to a live counter, and with builder methods that return
 * CounterBox so calls can be chained. Values go through LabelField's setText and colours go
 * straight to its value control. create, build, open and show all call LabelField's show and
 * return this. pack first resizes the value control to fit its current text.
 */
package shop;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

// A value cell (optionally with a caption) for counts and totals that are updated while the page lives.
public class CounterBox extends LabelField {

    public CounterBox(Composite parent, String text) {
        super(parent, text);
    }

    public CounterBox(Composite parent, String caption, String text) {
        super(parent, caption, text);
    }

    public CounterBox(Composite parent, String caption, boolean flag) {
        super(parent, caption, flag);
    }

    public void setValue(Object text) {
        setText(text);
    }

    public void setTextColor(Color color) {
        value.setForeground(color);
    }

    public void setColor(Color color) {
        setTextColor(color);
    }

    public void setTotal(int total) {
        // Boxed so that setText receives an Object, the same path setValue takes.
        setText(Integer.valueOf(total));
    }

    public CounterBox bold() {
        emphasize();
        return this;
    }

    /**
     * These overrides only narrow the return type, so a chain such as setWidth(80).bold() stays
     * typed as CounterBox.
     */
    @Override
    public CounterBox emphasize() {
        super.emphasize();
        return this;
    }

    @Override
    public CounterBox highlight() {
        super.highlight();
        return this;
    }

    @Override
    public CounterBox setWidth(int width) {
        super.setWidth(width);
        return this;
    }

    public CounterBox create() {
        super.show();
        return this;
    }

    public CounterBox build() {
        return create();
    }

    public CounterBox open() {
        return create();
    }

    @Override
    public CounterBox show() {
        // create calls super.show() rather than show(), which keeps this override from calling
        // itself forever.
        return create();
    }

    public CounterBox pack() {
        value.pack();
        return create();
    }
}
