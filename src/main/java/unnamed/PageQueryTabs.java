/*
 * Reads the last day's client and administrative schedule events into two results, then builds a
 * tab folder with a client page and an administrative page that show those results. addEntryField
 * is how the pages show one status count as a coloured counter.
 */
package unnamed;

import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.CheckField;
import shop.ChoiceList;
import shop.DateFormats;
import shop.Widgets;

import tobject.TResult;

/** Host of the last day's schedule events: client (RecordPanel) and administrative (ListPage) ones. */
class PageQueryTabs {
    /**
     * Column specs joined by '|': row key, heading and width, some with an extra R flag.
     */
    static final String[] CLIENT_COLUMNS = {"STATUS|Status|90", "POLICY_DOMAIN_NAME|Domain|110",
            "SCHEDULE_NAME|Schedule|140", "NODE_NAME|Node|140", "SCHEDULED_START|Scheduled start|150",
            "ACTUAL_START|Actual start|150", "COMPLETED|Completed|150", "RESULT|Result|60|R", "REASON|Reason|200"};
    static final String[] ADMIN_COLUMNS = {"STATUS|Status|90", "SCHEDULE_NAME|Schedule|160",
            "SCHEDULED_START|Scheduled start|150", "ACTUAL_START|Actual start|150", "COMPLETED|Completed|150"};
    static final String ADMIN_EVENTS = "query event * type=administrative begindate=-1 format=detailed";

    final Session2 session;
    // the session under the name the administrative page uses
    final Session2 pageTable;
    TResult pageResult = new TResult();
    TResult queryResult = new TResult();
    CheckField startDateFieldA;
    CheckField startDateFieldB;
    CheckField endDateFieldA;
    CheckField endDateFieldB;
    CheckField reportDateFieldA;
    CheckField reportDateFieldB;

    PageQueryTabs(Session2 session) {
        this.session = session;
        // Both fields point at the same session.
        this.pageTable = session;
    }

    // the pages count their rows per status while they build, so the events are read first
    void open(Composite parent) {
        pageResult = session.getEventRows(true);
        // Administrative events come from their own query; the client rows come from the session's
        // event list.
        queryResult = session.findResult(ADMIN_EVENTS);
        TabFolder folder = Widgets.createTabFolder(parent);
        // Each ChoiceList is looked up by name, so every page built with that name shares the same
        // column choice.
        tab(folder, "Client schedules", c -> new RecordPanel(this, c,
                ChoiceList.getOrCreateByName("clientevents", CLIENT_COLUMNS)));
        tab(folder, "Administrative schedules", c -> new ListPage(this, c,
                ChoiceList.getOrCreateByName("adminevents", ADMIN_COLUMNS)));
    }

    /**
     * The page is built into the content composite before that composite becomes the tab's
     * control.
     */
    private static void tab(TabFolder folder, String text, Consumer<Composite> page) {
        TabItem item = new TabItem(folder, SWT.NONE);
        item.setText(text);
        Composite content = Widgets.createComposite(folder, 1);
        page.accept(content);
        item.setControl(content);
    }

    void addEntryField(Composite parent, Map.Entry<String, Integer> entry) {
        // The status text is both the counter's label and the key for its colour, e.g. an entry
        // Failed=3 shows "3" under Failed.
        Widgets.addCounter(parent, entry.getKey(), DateFormats.toColor(entry.getKey()), String.valueOf(entry.getValue()));
    }
}
