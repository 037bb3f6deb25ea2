/*
 * Background runner that loads one server's volumes into a VolumeListPage, with the server's name
 * in its title.
 */
package unnamed;

import shop.TaskRunner;

// Reads a volume list off the UI thread; reads of one server never run at the same time.
class BatchTask extends TaskRunner {
    BatchTask(AppContext context, VolumeListPage page, Session2 service) {
        super(page, "Volumes of " + service.getName(), service);
    }
}
