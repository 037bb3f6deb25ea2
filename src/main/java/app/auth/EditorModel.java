/*
 * Holds what an events panel needs: a cloned copy of the event rows, the initial states of the
 * three filter boxes, the column layout, and the panel once it is opened. open creates the
 * EditorPanel and keeps it; refresh reloads the panel only after open has run.
 */
package app.auth;

import org.eclipse.swt.widgets.Composite;

import shop.CheckField;

import tobject.TResult;

/**
 * What an events panel (EditorPanel) shows: the events read, and which of the three kinds
 * (failed, missed, completed) its filter boxes let through at first and now.
 */
class EditorModel {
    // the rows the panel reads
    static final class Query {
        final TResult result;

        Query(TResult result) {
            this.result = result;
        }
    }

    /**
     * Each entry reads key|title|width, with an optional fourth part, as "R" on RESULT;
     * EditorPanel interprets them.
     */
    static final String[] COLUMNS = { "SERVER|Server|120", "NODE_NAME|Node|150", "SCHEDULE_NAME|Schedule|150",
            "SCHEDULED_START|Scheduled start|150", "ACTUAL_START|Started|150", "STATUS|Status|100",
            "RESULT|Result|60|R", "REASON|Reason|250" };

    final Query query;
    final boolean firstFilterState;
    final boolean secondFilterState;
    final boolean thirdFilterState;
    CheckField firstFilter;
    CheckField secondFilter;
    CheckField thirdFilter;
    private EditorPanel panel;

    EditorModel(TResult events, boolean failed, boolean missed, boolean completed) {
        this.query = new Query(events.clone());
        this.firstFilterState = failed;
        this.secondFilterState = missed;
        this.thirdFilterState = completed;
    }

    EditorPanel open(Composite parent) {
        panel = new EditorPanel(this, parent, COLUMNS);
        return panel;
    }

    /** A filter box changed: the panel shows its rows again. */
    void refresh() {
        // Before open has run there is no panel, and the call does nothing.
        if (panel != null)
            panel.reload(false);
    }
}
