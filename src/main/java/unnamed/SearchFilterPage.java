/*
 * Wraps a ConfigReader made for the given session: open() first calls the reader's isAvailable()
 * and then returns its getSettings() object, so the reader's two steps always run in that order.
 */
package unnamed;

import tobject.TObject;

/** Asks for the name of an entry of the session's current list and reads that entry from the server (ConfigReader). */
class SearchFilterPage {
    private final ConfigReader reader;

    // the name field starts empty (ConfigReader's), as the only caller asks
    SearchFilterPage(Session2 service, String initial) {
        reader = new ConfigReader(service);
    }

    // the entry; empty when the user cancels or the server knows none of that name (ConfigReader tells why)
    TObject open() {
        reader.isAvailable();
        return reader.getSettings();
    }
}
