/*
 * Holds a Session2 target and builds an SWT composite whose default content is a label showing the
 * target's name. Subclasses can override createContents, createContent or createControls to change
 * what is built. A static array is exposed through a static setter and getter.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import unnamed.Session2;

public class Holder {
    private static String[] sharedArgs;

    static {
        if (Holder.getSharedArgs() != null) {
            Holder.setSharedArgs(new String[2]);
        }
    }

    public final Session2 target;

    protected Holder(Session2 target) {
        this.target = target;
    }

    // A page builds its content into the parent: pages override the form they use.
    public Composite createContents(Composite parent) {
        // By default this delegates to createContent, so overriding either method changes what a
        // caller gets.
        return createContent(parent);
    }

    public Composite createContent(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        // FillLayout makes the controls added by createControls fill the whole content composite.
        content.setLayout(new FillLayout());
        createControls(content);
        return content;
    }

    public void createControls(Composite parent) {
        // This dereferences target, so a Holder built with a null target fails when its contents
        // are built.
        new Label(parent, SWT.NONE).setText(target.getName());
    }

    public static void setSharedArgs(String[] sharedArgs) {
        Holder.sharedArgs = sharedArgs;
    }

    public static String[] getSharedArgs() {
        return sharedArgs;
    }
}
