/*
 * Lists the errors of a tape library's tool, read through the host's context and cached on the
 * host in fifthResult.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;

import tobject.TResult;

// The errors a tape library's tool reports.
class DetailPage extends BasePage {
    final ChecksumPanel host;

    DetailPage(ChecksumPanel host, Composite parent, String[] columns) {
        this.host = host;
        super(parent, columns);
    }

    @Override
    protected TResult getResult() {
        // While the host is building, a result already read is reused; at any other time each call
        // reads the errors afresh.
        if (!host.building || host.fifthResult == null)
            host.fifthResult = host.context.readErrors();
        return host.fifthResult;
    }
}
