/*
 * fetch sends one checkin command for the library and then drops the session's cached library
 * volume list, so that list's next read comes from the server.
 */
package unnamed;

import tobject.TResult;

// Checks in the cartridges that a library holds and the server does not know yet, as scratch volumes
// (the library's barcodes give their names); the server runs it as a process.
class LoadTask3 {
    private final Session2 service;
    private final String library;

    LoadTask3(Session2 service, String library) {
        this.service = service;
        this.library = library;
    }

    TResult fetch() throws ServiceException {
        // A null or blank library fails here, before any command is sent.
        if (library == null || library.isBlank())
            throw new ServiceException("", "no library is selected", "");
        TResult result = service.ask("checkin libvolume " + library + " search=yes status=scratch checklabel=barcode");
        service.refresh(Mode.LIBVOLUMES);
        return result;
    }
}
