/*
 * Builds an SQL select over the summary table from a node, an hour window, a row limit and a
 * status choice, then stores the rows in checkedItems. The constructor takes the menu's session
 * and restores the status kept for that server. If the stored value is not one of
 * Startup.statusOptions, it falls back to the first option.
 */
package unnamed;

import java.util.List;

import app.Startup;

import shop.ComboField;
import shop.Widgets;

import tobject.TResult;

// An instance holds the activity records of a server that SettingsPage7 shows, and their filters.
class SettingsForm {
    static final String[] COLUMNS = {"START_TIME|Start|140", "END_TIME|End|140", "ACTIVITY|Activity|120",
            "NUMBER|Number|70|R", "ENTITY|Entity|140", "SCHEDULE_NAME|Schedule|120", "EXAMINED|Examined|90|R",
            "AFFECTED|Affected|90|R", "FAILED|Failed|70|R", "BYTES|Bytes|110|R", "SUCCESSFUL|Successful|70"};

    final Session2 context;
    // hours back and records at most
    final List<String> firstNumberOptions = List.of("24", "48", "72", "168", "720");
    final List<String> secondNumberOptions = List.of("100", "500", "1000", "5000");
    ComboField firstNumberField;
    ComboField secondNumberField;
    // one of Startup.statusOptions, kept per server in the store
    String statusText;
    TResult checkedItems = new TResult();

    SettingsForm(TreeMenuPage menu) {
        context = menu.session;
        statusText = Startup.sessionStore.getStatus(context.getId());
        if (!Startup.statusOptions.contains(statusText)) {
            statusText = Startup.statusOptions.get(0);
        }
    }

    void launchDialog(String node, int limit, int hours, String status) {
        // Zero or negative inputs fall back to defaults. hours 0 gives a 24-hour window, and limit
        // 0 (below) gives 500 rows.
        StringBuilder select = new StringBuilder("select start_time, end_time, activity, number, entity, schedule_name,"
                + " examined, affected, failed, bytes, successful from summary where start_time>current_timestamp-")
                .append(hours > 0 ? hours : 24).append(" hours");
        if (node != null && !node.isBlank()) {
            // The node is trimmed, upper-cased and quoted with Session2.quoted. For example, " abc
            // " becomes entity=<quoted ABC>.
            select.append(" and entity=").append(Session2.quoted(node.trim().toUpperCase()));
        }
        // The option's position selects the filter: 0, or -1 for a status not in the list, adds
        // none; 1 asks for YES; any later option asks for NO.
        int outcome = Startup.statusOptions.indexOf(status);
        if (outcome > 0) {
            select.append(" and successful='").append(outcome == 1 ? "YES" : "NO").append("'");
        }
        select.append(" order by start_time desc fetch first ").append(limit > 0 ? limit : 500).append(" rows only");
        try {
            checkedItems = context.findResult(select.toString());
        } catch (ServiceException e) {
            // On failure the previous records are dropped, so the page has an empty result
            // alongside the error message.
            checkedItems = new TResult();
            Widgets.showError(e.getMessage());
        }
    }

    // the pages stop their loops early when a shared table is set; there is none
    static String[] getStringTable() {
        return null;
    }

    static String[] getValues() {
        return null;
    }
}
