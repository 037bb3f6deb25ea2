/*
 * Builds a tab folder with one tab per schedule read from the session, each tab holding its
 * schedule row as data. show builds a tab's node page only when the tab is first selected, so tabs
 * never selected never get a page. Later selections of a tab find its control set and do nothing.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import shop.ChoiceList;
import shop.Widgets;

import tobject.TObject;

/** Host of the schedule pages: a tab per client schedule listing the nodes associated with it. */
class ScheduleHost {
    /**
     * Column specs shared by every schedule tab through the schedulenodes choice list.
     */
    static final String[] COLUMNS = {"NODE_NAME|Node|160", "DOMAIN_NAME|Domain|120", "SCHEDULE_NAME|Schedule|140",
            "CHG_TIME|Associated|150", "CHG_ADMIN|By|100"};

    /** retryCount: the node count of the schedule read last. */
    static final class State {
        final Session2 context;
        int retryCount;

        State(Session2 context) {
            this.context = context;
        }
    }

    final State state;

    ScheduleHost(Session2 session) {
        state = new State(session);
    }

    void open(Composite parent) {
        TabFolder folder = Widgets.createTabFolder(parent);
        for (TObject schedule : state.context.loadTertiaryRows()) {
            TabItem item = new TabItem(folder, SWT.NONE);
            item.setText(schedule.get("SCHEDULE_NAME"));
            item.setToolTipText(schedule.get("POLICY_DOMAIN_NAME") + ": " + schedule.get("DESCRIPTION"));
            item.setData(schedule);
        }
        // The listener is cast to Serializable as well as Listener; show is then called once by
        // hand for the tab selected at start.
        folder.addListener(SWT.Selection, (Listener & Serializable) e -> show(folder));
        show(folder);
    }

    private void show(TabFolder folder) {
        int index = folder.getSelectionIndex();
        // No selection, as in a folder without schedules, or a tab whose page already exists, ends
        // here.
        if (index < 0 || folder.getItem(index).getControl() != null)
            return;
        TabItem item = folder.getItem(index);
        TObject schedule = (TObject) item.getData();
        Composite content = Widgets.createComposite(folder, 1);
        // The page gets the host, the schedule row and the tab; setControl comes after the page is
        // built, so the check above only sees finished pages.
        new NodeSchedulePage(this, content, ChoiceList.getOrCreateByName("schedulenodes", COLUMNS), schedule, item);
        item.setControl(content);
    }
}
