/*
 * Builds the schedule event page: open creates the status label and fills the node names, then
 * hands itself and the column list to EventResultPage. Source is the data side of the page. Each
 * walk over its items queries the server again. Its setStatus and describe write the count line
 * into the label that open created.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import shop.CheckField;
import shop.ChoiceList;
import shop.LabelField;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/** Host of the schedule event page: its filters and the source of its events. */
class ControlSet {
    /**
     * Each entry joins an event key, its header and a number with "|", and the RESULT entry adds a
     * fourth part. The keys match the row keys that showDetail reads.
     */
    static final String[] COLUMNS = {"SERVER|Server|100", "POLICY_DOMAIN_NAME|Domain|110", "SCHEDULE_NAME|Schedule|140",
            "NODE_NAME|Node|140", "SCHEDULED_START|Scheduled start|150", "ACTUAL_START|Actual start|150",
            "COMPLETED|Completed|150", "STATUS|Status|90", "RESULT|Result|60|R"};

    CheckField missedFilter;
    CheckField failedFilter;
    TextField searchField;
    final Source source;

    ControlSet(Session2 session) {
        source = new Source(session);
    }

    void open(Composite parent) {
        source.status = Widgets.createLabel(parent, "");
        source.columns.addAll(source.session.getItemNames());
        new EventResultPage(this, parent, ChoiceList.getOrCreateByName("events", COLUMNS), new LinkedHashMap<>());
    }

    /** The servers whose events the page shows; each walk over the items reads the events afresh. */
    static final class Source {
        final Session2 session;
        // the node names the search field offers
        final List<String> columns = new ArrayList<>();
        /**
         * A method reference serves as the Iterable, so every iterator() call runs read and
         * queries the server again instead of replaying a kept list.
         */
        final Iterable<TObject> items = this::read;
        private Label status;

        Source(Session2 session) {
            this.session = session;
        }

        // one item per server: its name (SERVER) and its events of the last day (EVENTS)
        private Iterator<TObject> read() {
            TResult events;
            try {
                events = session.getEventRows(false);
            } catch (ServiceException e) {
                events = new TResult();
                events.failWith(e.getMessage());
            }
            TObject item = new TObject().put("SERVER", session.getName()).put("ID", session.getId()).put("EVENTS", events);
            return List.of(item).iterator();
        }

        void showDetail(Composite parent, TObject event) {
            new LabelField(parent, "Node", event.get("NODE_NAME"));
            new LabelField(parent, "Schedule", event.get("POLICY_DOMAIN_NAME") + " / " + event.get("SCHEDULE_NAME"));
            new LabelField(parent, "Reason", event.get("REASON"));
        }

        void setStatus(String label, String text) {
            // The label is null before open runs and may already be disposed after the page
            // closes; in both cases the text is dropped.
            if (status != null && !status.isDisposed()) {
                status.setText(label + " " + text);
                status.getParent().layout(true);
            }
        }

        String describe(int count) {
            return count == 1 ? "1 event" : count + " events";
        }
    }
}
