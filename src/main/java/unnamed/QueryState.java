/*
 * Collects what a storage pool list page needs from the menu's session: the session is switched to
 * the storage pool mode, then the names for the name filter are read from it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import shop.CheckField;
import shop.ComboField;
import shop.CounterBox;
import shop.TextField;

/** Host of a server's storage pool list: its session, the counter of marked pools, the filters and their choices. */
class QueryState {
    final Session2 session;
    final List<String> comboItems = List.of("All kinds", "Primary", "Copy", "Active data");
    final List<String> queryFields = new ArrayList<>();
    CounterBox counter;
    CheckField check;
    ComboField combo;
    TextField textField;

    QueryState(TreeMenuPage menu) {
        session = menu.session;
        // The session object is the menu's own, so this mode stays set for everything else that
        // reads through it.
        session.setMode(Mode.STGPOOLS);
        try {
            queryFields.addAll(session.getValueList());
        } catch (ServiceException e) {
            // the name filter then offers no names; the page reports the failure when it reads the pools
        }
    }
}
