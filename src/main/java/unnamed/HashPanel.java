/*
 * Shows whatever status was stored in latest, and reads the status from the host when none has
 * been stored yet.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;

import tobject.TResult;

// The status of a tape library; a Worker reads it in the background and the page shows it when it changed.
class HashPanel extends BasePage {
    final ChecksumPanel host;
    // the status the Worker read last
    volatile TResult latest;

    HashPanel(ChecksumPanel host, Composite parent, String[] columns, EnumSet flags) {
        this.host = host;
        super(parent, columns, flags);
    }

    @Override
    protected TResult getResult() {
        // The volatile field is read once, so the null check and the return use the same value
        // even if the Worker writes in between. Until then, the host's context is read directly.
        TResult status = latest;
        return status != null ? status : host.context.readStatus();
    }
}
