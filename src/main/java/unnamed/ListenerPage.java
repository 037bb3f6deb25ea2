/*
 * Supplies the page's rows from the host's fourthResult. The summary is read afresh unless the
 * host is building and already holds a result, so a build reuses one read.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;

import tobject.TResult;

// The summary of a tape library as its tool reports it.
class ListenerPage extends BasePage {
    final ChecksumPanel host;

    ListenerPage(ChecksumPanel host, Composite parent, String[] columns) {
        this.host = host;
        super(parent, columns);
    }

    @Override
    protected TResult getResult() {
        if (!host.building || host.fourthResult == null)
            host.fourthResult = host.context.readSummary();
        return host.fourthResult;
    }
}
