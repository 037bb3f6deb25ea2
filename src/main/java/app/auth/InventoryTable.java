/*
 * For each system, opens a Session2 and appends its nodes to the home panel's statTable, tagged
 * with server and store name. It also appends the system's events to countTable, tagged with
 * server. show touches no widget beyond checking whether root is disposed. All widget changes
 * happen in redraw, which asyncExec runs later on the display's thread.
 */
package app.auth;

import java.util.LinkedHashMap;
import java.util.logging.Level;


import app.AppLogger;

import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

import unnamed.ServiceException;
import unnamed.Session2;

/** Reads the nodes and schedule events of a client user's servers into the home panel's tables and cards. */
class InventoryTable {
    private final HomePanel home;
    private final String title;
    private final String filter;
    private final TResult systems;
    private final LinkedHashMap<Integer, String> storeNames;

    InventoryTable(HomePanel home, String title, String filter, TResult systems, LinkedHashMap<Integer, String> storeNames) {
        this.home = home;
        this.title = title;
        // The filter is trimmed and upper-cased, and nodes are matched by substring regardless of
        // case, so " sales" matches SALES01. A null or blank filter keeps every node.
        this.filter = filter == null ? "" : filter.trim().toUpperCase();
        this.systems = systems;
        this.storeNames = storeNames;
    }

    void show() {
        for (TObject system : systems) {
            String store = storeNames.getOrDefault(system.getInt("STORE_ID"), "");
            try {
                Session2 session = new Session2(system);
                for (TObject node : session.listClients())
                    if (filter.isEmpty() || node.get("NODE_NAME").toUpperCase().contains(filter))
                        home.statTable.add(node.clone().put("SERVER", session.getName()).put("STORE", store));
                for (TObject event : session.getEventRows(true))
                    home.countTable.add(event.clone().put("SERVER", session.getName()));
            } catch (ServiceException e) {
                AppLogger.LOGGER_MAIN.write(Level.WARNING, title + " " + system.get(Session2.NAME) + ": " + e.getMessage());
            }
        }
        if (!home.root.isDisposed())
            home.root.getDisplay().asyncExec(this::redraw);
    }

    private void redraw() {
        // Checked again because the page may have been disposed between queuing and running.
        if (home.root.isDisposed())
            return;
        Widgets.clearChildren(home.cardOne.body);
        Widgets.clearChildren(home.cardTwo.body);
        home.buildEventCounters(home.cardOne.body);
        home.buildStatCards(home.cardTwo.body);
        // Shows the title and the node count; with 42 rows in statTable, the text is the title, a
        // space and 42.
        if (home.counter != null)
            home.counter.setValue(title + " " + home.statTable.size());
        home.root.layout(true, true);
    }
}
