/*
 * Sends one remove damaged command for a pool, then has the session refresh its damaged and all
 * container data.
 */
package unnamed;

import shop.Widgets;

// Removes the damaged data of a directory-container pool, after the user confirmed.
class DeleteCommand {
    private final Session2 target;
    private final String pool;

    DeleteCommand(Session2 target, String pool) {
        this.target = target;
        this.pool = pool;
    }

    boolean execute() {
        // A null or blank pool, or a declined confirmation, returns false without contacting the
        // server.
        if (pool == null || pool.isBlank() || !Widgets.confirm("Remove the damaged data of storage pool " + pool + "?"))
            return false;
        try {
            target.ask("remove damaged " + pool);
            target.refresh(Mode.DAMAGECONT);
            target.refresh(Mode.ALLCONT);
            return true;
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
            return false;
        }
    }
}
