/*
 * Opens the AddAccessDialog form on an existing access entry and adds no behaviour of its own.
 */
package unnamed;

import tobject.TObject;

/** Changes the user or the store of an entry of the access list. */
class EditAccessDialog extends AddAccessDialog {

    EditAccessDialog(TObject access) {
        super(access);
    }
}
