/*
 * Wraps one server's session behind the queries the collector and the mail reports need. Most
 * methods either send a select through select or first, or delegate to a Session2 getter. A few
 * add derived fields such as percentages, a shared DATE and TIME stamp, or event counts. Time
 * windows come from since. Lookups that may fail on a server without a table go through hasTable,
 * which turns errors into false.
 */
package unnamed;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import app.AppLogger;

import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

/**
 * What the data collector (ShopSyncTask) and the mail reports (ReportJob) read from one backup server of the store:
 * every call is a query of the server's administrative command line, made through the server's session (Session2).
 */
class DataGateway {
    private final TObject server;
    private final Session2 session;
    final String logPrefix;

    DataGateway(TObject config) throws ServiceException {
        // server keeps the configuration only for the address and port that isReachable uses;
        // every query goes through the Context built from config.
        server = config.clone();
        session = new Context(config);
        logPrefix = "[" + session.getName() + "] ";
    }

    String getShopName() {
        return session.getName();
    }

    void connect(boolean useCache) throws ServiceException {
        session.connect(useCache, true);
    }

    boolean isReachable(int seconds) {
        // An empty address means localhost, and a missing or non-positive port means 1500. The
        // timeout is in milliseconds, so 5 seconds becomes 5000.
        String host = server.isEmptyValue(Session2.ADDRESS) ? "localhost" : server.get(Session2.ADDRESS);
        int port = server.getIntOrDefault(Session2.PORT, 0);
        return MyShop.checkSocket(host, port > 0 ? port : 1500, seconds * 1000);
    }

    private TResult select(String sql) throws ServiceException {
        return session.ask(sql);
    }

    private TObject first(String sql) throws ServiceException {
        TResult rows = select(sql);
        // An empty result gives an empty TObject, so callers read from an empty row instead of
        // getting no row.
        return rows.isEmpty() ? new TObject() : rows.first();
    }

    private static String since(String column, int seconds) {
        // since("end_time", 3600) gives "end_time>current_timestamp-3600 seconds"; zero or
        // negative seconds are raised to 1.
        return column + ">current_timestamp-" + Math.max(seconds, 1) + " seconds";
    }

    private boolean hasTable(String table) {
        try {
            // Any error, such as an unknown table, reads as absent rather than being passed on.
            return !session.listLinks(table, null).isEmpty();
        } catch (ServiceException e) {
            return false;
        }
    }

    // ----- mail reports

    String findAccountName(String node) {
        try {
            // The node name is uppercased before quoting; an empty contact and any query error
            // both give null.
            String contact = first("select contact from nodes where node_name=" + Session2.quoted(node.toUpperCase())).get("CONTACT");
            return contact.isEmpty() ? null : contact;
        } catch (ServiceException e) {
            return null;
        }
    }

    /** Space of the server's database (query db). */
    TObject getStorageSpace(boolean useCache) throws ServiceException {
        TObject db = session.getStatistics(useCache);
        double total = Session2.number(db.get("TOTAL_SPACE_OF_FILE_SYSTEM_MB"));
        double used = Session2.number(db.get("USED_SPACE_MB"));
        // Skipped when total is 0 to avoid dividing by zero; 250 used of 1000 gives 25.0.
        if (total > 0)
            db.put("PCT_USED", MyShop.round(used * 100 / total, 1));
        return db;
    }

    /** Space of the server's recovery log (query log). */
    TObject getUsageJournal(boolean useCache) throws ServiceException {
        // Returns the same map as fetchOrders, so the reports and the collector see the same log
        // percentages.
        return fetchOrders(useCache);
    }

    List<TObject> getMembers() throws ServiceException {
        return toList(session.listClients());
    }

    /** The file spaces of all nodes. */
    List<TObject> getEntries() throws ServiceException {
        return toList(session.getEntries());
    }

    List<TObject> getRecentEntries(int seconds) throws ServiceException {
        return toList(select("select date_time, msgno, severity, message, originator, nodename, sessid from actlog"
                + " where severity in ('E','S') and " + since("date_time", seconds)));
    }

    boolean isAvailable(String table) {
        return hasTable(table);
    }

    List<TObject> getOrders(int seconds) throws ServiceException {
        // Only summary rows marked unsuccessful whose end falls inside the window.
        return toList(select("select start_time, end_time, activity, number, entity, schedule_name, successful"
                + " from summary where successful='NO' and " + since("end_time", seconds)));
    }

    TResult getResults() throws ServiceException {
        return session.getEventRows(true);
    }

    List<TObject> getCounts() throws ServiceException {
        return toList(select("select node_name, type, sum(num_files) as num_files, sum(physical_mb) as physical_mb,"
                + " sum(logical_mb) as logical_mb from occupancy group by node_name, type"));
    }

    TResult getMessages(int seconds, String nodes) throws ServiceException {
        List<String> names = new ArrayList<>();
        // Names may be separated by spaces, commas, semicolons or apostrophes: "node1,
        // node2;node3" becomes three uppercased, quoted names.
        for (String node : nodes.split("[\\s,;']+"))
            if (!node.isBlank())
                names.add(Session2.quoted(node.toUpperCase()));
        // With no names the in-list would be empty, so no query is sent.
        if (names.isEmpty())
            return new TResult();
        return select("select date_time, nodename, msgno, severity, message from actlog where nodename in ("
                + String.join(",", names) + ") and " + since("date_time", seconds));
    }

    /** The server's version as one number: version, release and level (8.1.12 gives 80112). */
    int getVersion() throws ServiceException {
        TObject status = first("select version, release, level from status");
        return (int) (Session2.number(status.get("VERSION")) * 10000 + Session2.number(status.get("RELEASE")) * 100
                + Session2.number(status.get("LEVEL")));
    }

    List<TObject> getItems() throws ServiceException {
        return toList(select("select library_name, count(*) as scratch from libvolumes where status='Scratch'"
                + " group by library_name"));
    }

    // ----- the data collector

    LocalDateTime fetchSyncTime(boolean useCache) {
        try {
            // The timestamp text is cut to its first 19 characters, which hold the date and the
            // time to the second. Its space becomes the T that LocalDateTime.parse expects.
            String now = first("select current_timestamp as server_time from status").get("SERVER_TIME");
            // Text shorter than 19 characters yields null, as does a failed query after its
            // warning is logged.
            return now.length() < 19 ? null : LocalDateTime.parse(now.substring(0, 19).replace(' ', 'T'));
        } catch (ServiceException e) {
            AppLogger.LOGGER_COLL.write(Level.WARNING, logPrefix + e.getMessage());
            return null;
        }
    }

    TResult fetchLimits() throws ServiceException {
        return select("select stgpool_name, maxscratch, numscratchused from stgpools where maxscratch>0");
    }

    TObject fetchBalance(boolean useCache) throws ServiceException {
        return getStorageSpace(useCache);
    }

    /** The active and the archive log's space. */
    TObject fetchOrders(boolean useCache) throws ServiceException {
        TObject log = session.getBalanceInfo();
        double total = Session2.number(log.get("TOTAL_SPACE_MB"));
        if (total > 0)
            log.put("PCT_USED", MyShop.round(Session2.number(log.get("USED_SPACE_MB")) * 100 / total, 1));
        double archive = Session2.number(log.get("ARCHIVE_LOG_FILE_SYSTEM_SIZE_MB"));
        if (archive > 0)
            log.put("ARCHIVE_PCT_USED", MyShop.round(Session2.number(log.get("ARCHIVE_LOG_USED_SPACE_MB")) * 100 / archive, 1));
        return log;
    }

    TResult fetchRecords(LocalDateTime time) throws ServiceException {
        String end = Session2.quoted(MyShop.format(time));
        // The window is the 24 hours ending at time: end_time up to and including it, and after it
        // minus 24 hours. Bytes and counts are summed per activity.
        return select("select activity, sum(bytes) as bytes, count(*) as count from summary where end_time<=" + end
                + " and end_time>timestamp(" + end + ")-24 hours group by activity");
    }

    TResult fetchRecentRecords(int hours) throws ServiceException {
        return select("select activity, entity, sum(bytes) as bytes, count(*) as count from summary"
                + " where end_time>current_timestamp-" + hours + " hours group by activity, entity");
    }

    /** Files and space stored on the server, in all. */
    TResult fetchDailyTotals() throws ServiceException {
        // The single charges row is wrapped as a one-row result, matching the type of the other
        // fetch methods.
        return new TResult().add(session.getCharges());
    }

    TResult fetchDailyDetails() throws ServiceException {
        // node_name is aliased to NAME here, unlike getCounts, which keeps NODE_NAME and also
        // groups by type.
        return select("select node_name as name, sum(num_files) as num_files, sum(physical_mb) as physical_mb,"
                + " sum(logical_mb) as logical_mb from occupancy group by node_name");
    }

    /** The storage pools, with the date and time they were read. */
    TResult fetchProducts() throws ServiceException {
        return stamped(session.loadBaseResult(false));
    }

    /** The storage volumes, with the date and time they were read. */
    TResult fetchStockItems() throws ServiceException {
        return stamped(session.loadSourceResult(false));
    }

    TObject fetchStatusSummary() throws ServiceException {
        return stamp(session.getServerInfo(), LocalDateTime.now().withNano(0));
    }

    // one stamp for all rows: the store's latest stock rows are those of the latest stamp
    private static TResult stamped(TResult rows) {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        rows.forEach(row -> stamp(row, now));
        return rows;
    }

    private static TObject stamp(TObject row, LocalDateTime time) {
        // LocalTime.toString drops zero seconds, so a read at exactly 10:15:00 stamps TIME as
        // "10:15".
        return row.put("DATE", time.toLocalDate().toString()).put("TIME", time.toLocalTime().toString());
    }

    boolean isReportEnabled(String table) {
        return hasTable(table);
    }

    TResult fetchReport(String table) {
        try {
            // Characters other than letters, digits and underscore are stripped, so "ext.summary"
            // is queried as "extsummary".
            return select("select * from " + table.replaceAll("[^A-Za-z0-9_]", ""));
        } catch (ServiceException e) {
            AppLogger.LOGGER_COLL.write(Level.WARNING, logPrefix + e.getMessage());
            // A failed query is logged and gives an empty result instead of an exception.
            return new TResult();
        }
    }

    /** The nodes the server defines now. */
    TResult fetchActiveItems(boolean useCache) throws ServiceException {
        return session.getRows(useCache);
    }

    /** The policy domains. */
    TResult fetchCategories() throws ServiceException {
        return session.loadPrimaryRows(false);
    }

    TResult fetchItems() throws ServiceException {
        return session.listClients();
    }

    /** The nodes, as the store keeps them. */
    TResult fetchNewItems() throws ServiceException {
        // The aliases give the rows NAME and CATEGORY keys instead of the server's column names.
        return select("select node_name as name, domain_name as category, platform_name, reg_time from nodes");
    }

    TObject fetchStorageUsage(boolean useCache) throws ServiceException {
        // Dividing the summed megabytes by 1048576 (1024 × 1024) converts them to terabytes.
        return first("select sum(physical_mb)/1048576 as physical_tb, sum(logical_mb)/1048576 as logical_tb from occupancy");
    }

    Integer fetchFirstCounter() throws ServiceException {
        return session.getFirstCount();
    }

    Integer fetchSecondCounter() throws ServiceException {
        return session.getSecondCount();
    }

    /**
     * The same counters that DashboardView shows as Sessions and Processes.
     */
    Integer fetchThirdCounter() throws ServiceException {
        return session.getOpenCount();
    }

    Integer fetchFourthCounter() throws ServiceException {
        return session.getClosedCount();
    }

    TResult fetchReportRows() throws ServiceException {
        return session.getEventRows(false);
    }

    /** Completed, failed and all events of client schedules, with the latest start. */
    TObject extractOrderData(TResult events) {
        // removeWhere edits the given result, which eventStats then counts. Running both extract
        // methods on the same TResult therefore leaves the second nothing, so each needs its own
        // copy.
        events.removeWhere(e -> e.isEmptyValue("NODE_NAME"));
        return eventStats(events);
    }

    /** Completed, failed and all events of administrative schedules, with the latest start. */
    TObject extractStatusData(TResult events) {
        events.removeWhere(e -> !e.isEmptyValue("NODE_NAME"));
        return eventStats(events);
    }

    private static TObject eventStats(TResult events) {
        long completed = 0, failed = 0;
        String latest = "";
        LocalDateTime latestTime = null;
        for (TObject e : events) {
            // Counts by prefix: COMPLETED adds to completed; FAILED, MISSED and SEVERED add to
            // failed; any other status adds only to TOTAL. For Completed, Failed, Missed and one
            // other status, the counts are 1, 2 and 4.
            String status = e.get("STATUS").toUpperCase();
            if (status.startsWith("COMPLETED"))
                completed++;
            else if (status.startsWith("FAILED") || status.startsWith("MISSED") || status.startsWith("SEVERED"))
                failed++;
            String start = e.get("ACTUAL_START");
            try {
                LocalDateTime time = DateParser.parse(start);
                // Only a strictly later start replaces the latest, so among equal starts the first
                // one's text is kept.
                if (latestTime == null || time.isAfter(latestTime)) {
                    latestTime = time;
                    latest = start;
                }
            } catch (DateTimeParseException notStarted) {
                // an event that has not started has no start time
            }
        }
        // LATEST keeps the start text as the server wrote it, or stays empty when no start parsed.
        return new TObject().put("COMPLETED", (double) completed).put("FAILED", (double) failed)
                .put("TOTAL", events.size()).put("LATEST", latest);
    }

    private static List<TObject> toList(TResult rows) {
        List<TObject> list = new ArrayList<>();
        // Copies the rows into a new list, so the caller gets a List rather than the TResult.
        for (TObject row : rows)
            list.add(row);
        return list;
    }
}
