/*
 * Builds a TextField2 with the styles of either a wrapping, scrolling multi-line box or a
 * single-line password box, and adds sizing helpers.
 */
package shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

// A labelled multi-line text input; with secret set it is a masked single-line input instead.
public class MultiLineField extends TextField2 {

    public MultiLineField(Composite parent, String caption, String value, int limit, boolean secret) {
        super(parent, caption, value, limit,
                secret ? SWT.SINGLE | SWT.BORDER | SWT.PASSWORD : SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        if (!secret)
            gridData().heightHint = 60;
    }

    public MultiLineField(Composite parent, String caption, String value, int limit) {
        this(parent, caption, value, limit, false);
    }

    public String getContent() {
        // Leading and trailing blanks and line breaks are dropped.
        return getText().trim();
    }

    public MultiLineField grabSpace() {
        GridData data = gridData();
        data.horizontalAlignment = SWT.FILL;
        data.verticalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        return this;
    }

    public MultiLineField finish() {
        refresh();
        return this;
    }

    @Override
    public MultiLineField create() {
        // Like finish, runs TextField2's refresh and returns this, typed as MultiLineField for
        // chaining.
        refresh();
        return this;
    }
}
