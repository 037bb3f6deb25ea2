/*
 * Input dialog that seeds the pattern with * when no initial text is given. On OK it takes the
 * trimmed pattern and the session's server list and starts a Task. The Task's generate runs
 * ServerSearch.search; its release hands the found nodes to the page's search source, frees the
 * page and reloads it. Any other close frees the page from open.
 */
package unnamed;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

import app.auth.SessionState;

import shop.Task;

import tobject.TObject;
import tobject.TResult;

/**
 * Asks for a node name pattern and searches the nodes on all servers the user may open, off the UI thread; the page
 * (busy meanwhile) then shows what was found.
 */
class SearchDialog extends InputDialog {
    private final SearchResultTab2 page;

    SearchDialog(SearchResultTab2 page, String title, String initial) {
        super(Display.getCurrent().getActiveShell(), title, "Find the nodes whose name matches (* for any part):",
                initial == null || initial.isEmpty() ? "*" : initial, null);
        this.page = page;
    }

    // the page turns busy once the dialog is closed; a cancelled search frees it again
    @Override
    public int open() {
        // super.open waits until the dialog closes; the busy flag is cleared through asyncExec, so
        // it runs on the UI thread after the dialog is gone.
        int code = super.open();
        if (code != Window.OK) {
            page.getOwner().getDisplay().asyncExec(() -> page.setBusy(false));
        }
        return code;
    }

    @Override
    protected void okPressed() {
        String pattern = getValue().trim();
        // The server list is read on the UI thread before the task starts, so the search works on
        // the list as it was when OK was pressed.
        TResult servers = SessionState.getInstance().getResults();
        new Task() {
            private List<TObject> found;

            @Override
            protected void generate() {
                found = ServerSearch.search(servers, pattern);
            }

            @Override
            protected void release() {
                // If the page was disposed while the search ran, the results are dropped and the
                // page is left alone.
                if (!page.isDisposed()) {
                    page.context.searchSource.show(found);
                    page.setBusy(false);
                    page.reload(true);
                }
            }
        }.start();
        // The task is started before the dialog closes, and closing does not wait for the search.
        super.okPressed();
    }
}
