/*
 * Keeps the outcome of the script form in saved. The first call to load, hasResult or open builds
 * and opens an EntryBuilder, and every later call returns the stored outcome without opening it
 * again.
 */
package unnamed;

import tobject.TObject;

/** Asks for a new server script and defines it: the form opens once, on load() or hasResult(). */
class ListLoader {
    private final Session2 session;
    private EntryBuilder form;
    private Boolean saved;

    ListLoader(Session2 session) {
        this.session = session;
    }

    // opens the form; true when the script was defined
    boolean load() {
        if (saved == null) {
            try {
                form = new EntryBuilder(session, new TObject(), true);
                saved = form.build();
            } catch (ServiceException e) {
                shop.Widgets.showError(e.getMessage());
                // A failure to build the form counts as not defined, so the form is not tried
                // again.
                saved = false;
            }
        }
        return saved;
    }

    boolean hasResult() {
        return load();
    }

    boolean open() {
        return load();
    }

    // the new script; NAME is its name
    TObject getResult() {
        return form == null ? new TObject() : form.getScript();
    }
}
