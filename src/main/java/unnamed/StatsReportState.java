/*
 * Holds the state of the statistics page. Model keeps the server's lists once read, and load() or
 * reset() drop them so the next rows() reads them through the session again. prepare() joins the
 * deduplication statistics with the occupancy per node, file space and pool into result, which the
 * page and the options dialog read. The constructor stores the record and a full list from the
 * session. createPage() builds the page and remembers it for later reloads.
 */
package unnamed;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabItem;

import shop.CheckField;
import shop.ChoiceList;
import shop.CounterBox;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/**
 * State of a server's storage statistics page: the deduplication statistics and the occupancy that the server
 * reports, joined per node, file space and pool, and the page's filters and totals.
 */
class StatsReportState {
    static final String NODE = "NODE_NAME";
    static final String FILESPACE = "FILESPACE_NAME";
    static final String POOL = "STORAGE_POOL_NAME";
    /**
     * Each spec reads key|label|width, and the count and size columns add a fourth part, R.
     */
    private static final String[] COLUMNS = {NODE + "|Node|140", FILESPACE + "|File space|200", POOL + "|Pool|120",
            "TYPE|Type|60", "NUMBER_OF_FILES|Files|90|R", "PHYSICAL_SPACE_OCCUPIED_MB|Physical MB|110|R",
            "LOGICAL_SPACE_OCCUPIED_MB|Logical MB|110|R", "DATE_TIME|Statistics of|140"};

    /** The server's lists that the page shows, read once and kept until they are asked for afresh. */
    static final class Model {
        final Session2 session;
        /**
         * wanted remembers every list that load() was ever called for, so reset() can request all
         * of them again.
         */
        private final Set<Mode> wanted = ConcurrentHashMap.newKeySet();
        /**
         * Both collections are concurrent because loaders read the lists off the UI thread while
         * the UI can call load().
         */
        private final Map<Mode, TResult> lists = new ConcurrentHashMap<>();

        Model(Session2 session) {
            this.session = session;
        }

        // the list is read afresh when it is next asked for
        void load(Mode list) {
            wanted.add(list);
            lists.remove(list);
            session.refresh(list);
        }

        void reset() {
            wanted.forEach(this::load);
        }

        /**
         * A cached list is returned as it is. Otherwise session.cached(command, true) fetches it
         * and the result is kept until the next load().
         */
        TResult rows(Mode list) throws ServiceException {
            TResult rows = lists.get(list);
            if (rows == null) {
                rows = session.cached(list.command(), true);
                lists.put(list, rows);
            }
            return rows;
        }
    }

    final Model dataModel;
    final TObject record;
    TResult queryBase = new TResult();
    TResult result = new TResult();
    CheckField checkField;
    TextField textField;
    CounterBox countField;
    CounterBox totalField;
    TabItem labelTab;
    StatsReportPage page;

    // record: the entry the page was opened for (null: none)
    StatsReportState(Session2 session, TObject record) {
        this.dataModel = new Model(session);
        // An empty record counts the same as none, so the page gets null in both cases.
        this.record = record == null || record.isEmpty() ? null : record;
        try {
            // If listAll fails, queryBase is an empty result rather than an error.
            queryBase = session.listAll();
        } catch (ServiceException e) {
            queryBase = new TResult();
        }
    }

    StatsReportPage createPage(Composite parent) {
        // page is kept so StatsOptionsDialog can reload its table after generating statistics.
        page = new StatsReportPage(this, parent, ChoiceList.getOrCreateByName("STATSREPORT", COLUMNS));
        return page;
    }

    /**
     * Builds an outer join. Each statistics row is cloned and gains the columns of its matching
     * occupancy row that it lacks, so the statistics value wins where both have a key. Occupancy
     * rows with no statistics row for the same node, file space and pool are then added as clones.
     */
    void prepare() {
        TResult joined = new TResult();
        try {
            TResult stats = dataModel.rows(Mode.DEDUPSTATVM);
            TResult occupancy = dataModel.rows(Mode.OCCSUMVM);
            for (TObject row : stats) {
                TObject line = row.clone();
                TObject used = occupancy.findRowByKeys3(NODE, row.get(NODE), FILESPACE, row.get(FILESPACE), POOL, row.get(POOL));
                // For a statistics row of node A, /x, pool P and an occupancy row with
                // NUMBER_OF_FILES 10, the joined line gets 10 unless the statistics row already
                // has that key.
                used.forEach((key, value) -> {
                    if (!line.hasKey(key)) {
                        line.put(key, value.stringValue);
                    }
                });
                joined.add(line);
            }
            for (TObject row : occupancy) {
                if (stats.findRowByKeys3(NODE, row.get(NODE), FILESPACE, row.get(FILESPACE), POOL, row.get(POOL)).isEmpty()) {
                    joined.add(row.clone());
                }
            }
        } catch (ServiceException e) {
            // a loader off the UI thread reports it itself
            if (Display.getCurrent() == null) {
                // Off the UI thread the exception goes up to the loader, and result keeps its old
                // rows because the assignment below is never reached.
                throw e;
            }
            Widgets.showError(e.getMessage());
        }
        // On the UI thread, a failure still replaces result with whatever was joined before it.
        result = joined;
    }
}
