/*
 * Puts the menu's shared session into sessions mode and keeps the filter choices: fixed state
 * values headed by All, and a client list that starts empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import shop.TextField;

/** Host of a server's session list: its session and the session state and client filters with their choices. */
class PanelState {
    final Session2 service;
    final List<String> primaryItems = new ArrayList<>(List.of("All", "Run", "IdleW", "RecvW", "SendW", "MediaW", "Start"));
    final List<String> secondaryItems = new ArrayList<>();
    TextField primaryFilter;
    TextField secondaryFilter;

    PanelState(TreeMenuPage menu) {
        service = menu.session;
        service.setMode(Mode.SESSIONS);
    }
}
