/*
 * Hands the script and session to an EntryBuilder with the flag true and returns what build()
 * reports. A ServiceException is shown and counts as not taken.
 */
package unnamed;

import shop.Widgets;

import tobject.TObject;

/** Edits a script of the server (its description and lines); open() tells whether the server took the changes. */
class ApplyRequest {
    private final TObject script;
    private final Session2 session;

    ApplyRequest(TObject script, Session2 session) {
        this.script = script;
        this.session = session;
    }

    boolean open() {
        try {
            return new EntryBuilder(session, script, true).build();
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return false;
        }
    }
}
