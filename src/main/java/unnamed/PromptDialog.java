/*
 * Input dialog for a node name pattern; on OK it searches every server in the user's session state
 * and shows the matches in the page's view.
 */
package unnamed;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Display;

import app.auth.SessionState;

/** Asks for a node name pattern and finds the matching nodes on all the servers of the nodes view again. */
class PromptDialog extends InputDialog {
    private final ResultsView page;

    PromptDialog(ResultsView page, String title, String initial) {
        super(Display.getCurrent().getActiveShell(), title, "Show the nodes whose name matches (* for any part):",
                initial == null || initial.isEmpty() ? "*" : initial, null);
        this.page = page;
    }

    @Override
    protected void okPressed() {
        page.setBusy(true);
        try {
            page.view.source.show(ServerSearch.search(SessionState.getInstance().getResults(), getValue().trim()));
        } finally {
            page.setBusy(false);
        }
        super.okPressed();
    }
}
