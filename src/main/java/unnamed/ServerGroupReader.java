/*
 * A one-shot wrapper around a ServerGroupEntryBuilder started from an empty group, so the form
 * defines a new one.
 */
package unnamed;

import tobject.TObject;

/** Asks for a new server group and defines it: hasResult() opens the form once and tells whether it was saved. */
class ServerGroupReader {
    private final ServerGroupEntryBuilder form;
    private Boolean saved;

    ServerGroupReader(Session2 session) throws ServiceException {
        this.form = new ServerGroupEntryBuilder(session, new TObject());
    }

    boolean hasResult() {
        // The first call opens the form and keeps the answer; later calls return it without
        // opening the form again.
        if (saved == null)
            saved = form.build();
        return saved;
    }

    TObject getResult() {
        return form.getGroup();
    }
}
