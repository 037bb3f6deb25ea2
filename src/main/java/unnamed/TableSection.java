/*
 * Shows the tape library's settings. Its tool bar button runs the host's verifier, and getResult()
 * reads the settings through the host's context, keeping the first read while the host is
 * building.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;

import tobject.TResult;

// The settings of a tape library as its tool reports them; the tool bar compares the library's cartridges with
// a backup server.
class TableSection extends BasePage {
    final ChecksumPanel host;

    TableSection(ChecksumPanel host, Composite parent, String[] columns) {
        // host is set before super(), so it is in place if the base constructor calls
        // initControls() or getResult().
        this.host = host;
        super(parent, columns);
    }

    @Override
    protected void initControls() {
        // The intersection cast makes the lambda both a Listener and Serializable.
        addToolItem("Compare with a backup server").addListener(SWT.Selection,
                (Listener & Serializable) e -> host.runVerifier());
    }

    @Override
    protected TResult getResult() {
        // While host.building is true, settings are read once and reused. At any other time they
        // are read again on each call, so a refresh after building sees new values.
        if (!host.building || host.firstResult == null)
            host.firstResult = host.context.readSettings();
        return host.firstResult;
    }
}
