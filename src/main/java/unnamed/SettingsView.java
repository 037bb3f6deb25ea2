/*
 * Builds the server id filter's choices. The menu session's id comes first, then every stored
 * session id not already present, so the list keeps store order without duplicates.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import app.Startup;

import shop.TextField;

/**
 * Host of the list of the commands that the console ran on the backup servers: the filter by server id and its
 * choices, the id of the tab's server first.
 */
class SettingsView {
    static final class Model {
        final List<String> source = new ArrayList<>();
    }

    final Model model = new Model();
    TextField filterField;

    SettingsView(TreeMenuPage menu) {
        model.source.add(String.valueOf(menu.session.getId()));
        for (String id : Startup.sessionStore.findAll().getColumnValues("id")) {
            if (!model.source.contains(id)) {
                model.source.add(id);
            }
        }
    }
}
