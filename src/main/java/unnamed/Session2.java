/*
 * Turns a server record into administrative commands run through the command-line client and
 * answers them as rows. Every command takes one path: commandLine() builds the arguments, output()
 * runs them, parse() splits list output into rows and messages, and runRequest() turns the first
 * error message into a ServiceException. cached() keeps results in MyCache under
 * server|administrator|command and remembers each key, so release() and refresh() can drop what
 * this session stored. A current Mode picks the command the mode-based loaders run; most public
 * methods are thin names over cached(), ask(), change() or removeEntry().
 */
package unnamed;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ActionRunner;
import app.AppLogger;
import app.Startup;

import shop.func.CommandRunner;
import shop.func.MyCache;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;

/**
 * The connection to a backup server that the console manages. Every call runs one administrative command
 * through the server's command line (shop.func.CommandRunner) and parses its list output into rows:
 * one row per record, one column per label, labels upper case with '_' between words (NODE_NAME).
 */
public class Session2 {
    // keys of a server record (a row of the store's servers or of Startup.pendingOps)
    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String ADDRESS = "HOST";
    public static final String PORT = "PORT";
    public static final String ADMIN = "ADMIN_NAME";
    public static final String PASSWORD = "PASSWORD";
    // the store keeps an administrator's password as the secret "server.NAME"
    static final String SECRET_PREFIX = "server.";

    // keys of the console configuration (AppConfig) that a session reads
    static final String CLI_SETTING = "admin.cli";
    /**
     * An empty value makes cached() use 300 seconds; getIntOrDefault is given the same 300 as its
     * default.
     */
    static final String CACHE_SETTING = "admin.cache.seconds";

    // a message of the command line: its id (three letters, four digits, severity) and text
    private static final Pattern MESSAGE = Pattern.compile("^([A-Z]{3}\\d{4})([IWES])\\s+(.*)$");
    // the message a query gives when nothing matches: an empty list, not a failure
    private static final Pattern NO_MATCH = Pattern.compile("(?i).*\\bno\\b.*\\b(match|found)\\b.*");

    /**
     * Taken through clone() in the constructor and never written afterwards, so name,
     * administrator, address and port stay as they were at construction.
     */
    private final TObject server;
    /**
     * Console settings as plain strings, filled by applySettings(); executable() reads the
     * client's name from it and cached() the cache lifetime.
     */
    private final TObject config = new TObject();
    /**
     * Every cache key this session stored. release() clears all of them and refresh() those a list
     * accepts; both, like cached(), touch it only under the MyCache class lock.
     */
    private final Set<String> cacheKeys = new HashSet<>();
    /**
     * The list that the mode-based loaders, find(), lookup() and remove() run against; STATUS
     * until setMode() or open() changes it.
     */
    private Mode mode = Mode.STATUS;
    private String homeDir = "";
    private String sessionId = "";
    /**
     * Set only by connect(), true after a status query answered and false after one failed;
     * release() also clears it.
     */
    private boolean connected = false;
    /**
     * Stays null until a check completes. A check that threw leaves it null, so the next call asks
     * the server again, while a completed answer is kept for the session's life.
     */
    private Boolean authorized = null;
    /** The server's name (key prefix of the settings that the login dialogs keep for it). */
    public final String name;

    public Session2(TObject server) throws ServiceException {
        // A record without NAME is refused at once, since the name is the cache key prefix, the
        // secret's suffix and the session's title.
        if (server == null || server.isEmpty() || server.isEmptyValue(NAME))
            throw new ServiceException("", "no backup server is defined for this entry", "");
        this.server = server.clone();
        this.name = getName();
        // Console settings are taken over only when the main configuration is loaded; otherwise
        // config stays empty and the defaults "admincli" and 300 seconds apply.
        if (Startup.mainConfig != null)
            applySettings(Startup.mainConfig.getSettings());
    }

    // ----- identity

    public String getName() {
        return server.get(NAME);
    }

    public String getCode() {
        return getName();
    }

    public String getTitle() {
        return getName();
    }

    public Integer getId() {
        // An empty ID gives 0, so getRows() and saveUser() then use store entries under owner 0.
        return server.isEmptyValue(ID) ? 0 : server.getInt(ID);
    }

    public Integer getNo() {
        return getId();
    }

    public Integer getKey() {
        return getId();
    }

    public Integer getContext() {
        return getId();
    }

    public Integer getRecordId() {
        return getId();
    }

    public TObject getServerRecord() {
        return server.clone();
    }

    /** Id of the last command sent, returned to REST callers. */
    public String getSessionId() {
        return sessionId;
    }

    // ----- connection

    public void applySettings(TObject settings) {
        // Each value is stored as its text; keys already present are overwritten and keys absent
        // from settings are kept.
        settings.forEach(e -> config.put(e.getKey(), e.getValue().stringValue));
    }

    public void setHomeDir(String dir) {
        // Read only by executable(): a client file found directly in this directory wins over
        // every other lookup.
        homeDir = dir == null ? "" : dir.trim();
    }

    /** Logs on: the server answers its status with this administrator's id and password. */
    public void connect(boolean useCache, boolean quiet) throws ServiceException {
        // The login test is the STATUS command through cached(), with useCache passed on to the
        // cache lookup. A failure clears connected, is logged unless quiet, and reaches the
        // caller.
        try {
            cached(Mode.STATUS.command(), useCache);
            connected = true;
        } catch (ServiceException e) {
            connected = false;
            if (!quiet)
                AppLogger.LOGGER_MAIN.write(Level.WARNING, getName() + ": " + e.getMessage());
            throw e;
        }
    }

    public void connect() {
        // Runs without the cache and not quietly, so a failure is logged as a warning before it is
        // dropped.
        try {
            connect(false, false);
        } catch (ServiceException e) {
            // isConnected() tells the caller
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAuthorized() {
        if (authorized == null) {
            try {
                // The administrator named in the record is looked up with ADMINS. The check passes
                // only when a row came back, LOCKED starts with N (as in "No") and hasPrivilege()
                // finds a granted privilege.
                TObject admin = first(ask(Mode.ADMINS.command(server.get(ADMIN))));
                authorized = admin.hasKey("ADMINISTRATOR_NAME") && admin.get("LOCKED").toUpperCase().startsWith("N")
                        && hasPrivilege(admin);
            } catch (ServiceException e) {
                return false;
            }
        }
        return authorized;
    }

    private static boolean hasPrivilege(TObject admin) {
        // Any column whose name ends in PRIVILEGE counts when its value is neither empty nor NO:
        // SYSTEM_PRIVILEGE "Yes" grants, and so does a POLICY_PRIVILEGE holding "STANDARD".
        for (Map.Entry<String, Value> e : admin) {
            String v = e.getValue().stringValue.trim().toUpperCase();
            if (e.getKey().endsWith("PRIVILEGE") && !v.isEmpty() && !v.equals("NO"))
                return true;
        }
        return false;
    }

    public void prepare() throws ServiceException {
        // prepare() and init() both allow a cached status, while prepareConsole() below always
        // asks the server.
        connect(true, false);
    }

    public void init() throws ServiceException {
        connect(true, false);
    }

    /** The console tab needs a live connection: checked without the cache. */
    public void prepareConsole() throws ServiceException {
        connect(false, false);
    }

    public void release() {
        // MyCache.class is the lock that cached() and refresh() also take, so keys are not cleared
        // while another thread stores or drops one.
        synchronized (MyCache.class) {
            cacheKeys.forEach(MyCache::clearCache);
            cacheKeys.clear();
        }
        // Only the connection flag is reset; authorized and mode survive release().
        connected = false;
    }

    // ----- commands

    public TResult runRequest(String command) throws ServiceException {
        // Listed output (data only, list display) is parsed, and load() stores the server's name,
        // the command and the message lines on the result.
        ArrayList<String> messages = new ArrayList<>();
        TResult result = parse(output(command, true), messages);
        result.load(getName(), command, messages);
        // A result fails when any message has severity E or S, except one whose text says nothing
        // matched; warnings and informational messages stay as messages only.
        result.setFailed(messages.stream().anyMatch(Session2::isError));
        if (result.isFailed()) {
            // The first error message decides the exception: "ABC1234E Unknown command" gives code
            // ABC1234E and message "Unknown command", with every message of the reply joined into
            // the details.
            String error = result.getMessages().stream().filter(Session2::isError).findFirst().orElse("");
            Matcher m = MESSAGE.matcher(error);
            throw m.matches() ? new ServiceException(m.group(1) + m.group(2), m.group(3), result.joinMessages())
                    : new ServiceException("", error, result.joinMessages());
        }
        return result;
    }

    private ArrayList<String> raw(String command) throws ServiceException {
        // Unlisted output as the client prints it, with no parsing and no error check; sessionId
        // stays as it was.
        return new ArrayList<>(output(command, false));
    }

    // listed: list output without headers (runRequest's), under a new session id
    private ArrayList<String> output(String command, boolean listed) throws ServiceException {
        CommandRunner runner = new CommandRunner();
        // The arguments are built before the session id changes, and the id changes even when the
        // run then fails.
        runner.setCommand(commandLine(command, listed));
        if (listed)
            sessionId = UUID.randomUUID().toString();
        if (!runner.run())
            throw new ServiceException("", "cannot run the administrative command line for " + getName(), command);
        return runner.getOutput();
    }

    public String request(String command) {
        // On failure the exception's message is returned in place of the output, and no exception
        // reaches the caller.
        try {
            return String.join("\n", raw(command));
        } catch (ServiceException e) {
            return e.getMessage();
        }
    }

    /** The activity log of the last hour as printed. */
    public ArrayList<String> getLines() throws ServiceException {
        return raw(Mode.ACTLOG.command());
    }

    TResult ask(String command) throws ServiceException {
        // Every call runs the command on the server; change() and the remove methods go this way,
        // and the reads mostly through cached().
        return runRequest(command);
    }

    TResult cached(String command, boolean useCache) throws ServiceException {
        // The key includes the server's name and administrator, so two sessions on one server
        // under different administrators keep separate entries.
        String key = cacheKey(command);
        synchronized (MyCache.class) {
            // The lock is held only for the lookup and for the store, not while the command runs.
            // Two threads missing the same key may therefore both run it, and the later store
            // stays.
            TResult hit = MyCache.lookup(key, AppLogger.LOGGER_MAIN, false, useCache);
            if (hit != null)
                return hit;
        }
        TResult result = ask(command);
        // Lifetime in seconds from config, 300 when the setting is empty.
        int seconds = config.isEmptyValue(CACHE_SETTING) ? 300 : config.getIntOrDefault(CACHE_SETTING, 300);
        synchronized (MyCache.class) {
            // The key is remembered in the same locked step that stores the result, so refresh()
            // and release() know of every entry this session made.
            cacheKeys.add(key);
            // the cache keeps its own copy: callers may change the rows they get
            MyCache.setToCache(key, seconds, result);
        }
        return result;
    }

    private ArrayList<String> commandLine(String command, boolean listed) {
        // The argument order is the client, -id and -password of the administrator, then address
        // and port when the record has them. The list options follow for listed calls, then
        // -noconfirm, and the whole command last as one argument, e.g. "query node *
        // format=detailed".
        ArrayList<String> line = new ArrayList<>();
        line.add(executable());
        line.add("-id=" + server.get(ADMIN));
        line.add("-password=" + password());
        if (!server.isEmptyValue(ADDRESS))
            line.add("-tcpserveraddress=" + server.get(ADDRESS));
        // A port of "0" counts as none, so the option is left out just as for an empty PORT.
        if (!server.isEmptyValue(PORT) && !server.get(PORT).equals("0"))
            line.add("-tcpport=" + server.get(PORT));
        if (listed) {
            // These two options give the bare "Label: value" records that parse() reads; raw()
            // calls go without them.
            line.add("-dataonly=yes");
            line.add("-displaymode=list");
        }
        line.add("-noconfirm");
        line.add(command);
        return line;
    }

    private String password() {
        // A password in the record wins. Without one, the store's secret server.NAME is used, and
        // with no store open the record's empty value is passed as it is.
        if (!server.isEmptyValue(PASSWORD) || Startup.sessionStore == null)
            return server.get(PASSWORD);
        return Startup.sessionStore.getSecret(SECRET_PREFIX + getName());
    }

    // CommandRunner runs in the executable's directory, so the path must be absolute
    private String executable() {
        // The client is looked up in order: in homeDir if a file of that name is there, as a path
        // when the name holds a separator, then in each PATH directory where it is executable.
        // Failing all of these, the bare name is returned as given.
        String cli = config.getOrFallback(CLI_SETTING, "admincli");
        if (!homeDir.isEmpty() && new File(homeDir, cli).isFile())
            return new File(homeDir, cli).getAbsolutePath();
        if (cli.contains(File.separator))
            return new File(cli).getAbsolutePath();
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            File f = new File(dir, cli);
            if (f.canExecute())
                return f.getAbsolutePath();
        }
        return cli;
    }

    private static boolean isMessage(String line) {
        // Message lines are recognised after trimming, so indented messages are still kept out of
        // the rows.
        return MESSAGE.matcher(line.trim()).matches();
    }

    private static boolean isError(String line) {
        Matcher m = MESSAGE.matcher(line.trim());
        // Only severities E and S count as errors, and a no-match text is exempt: "ABC1234E No
        // match found" leaves the result good and empty. "ABC1234W Something" is only kept as a
        // message.
        return m.matches() && (m.group(2).equals("E") || m.group(2).equals("S")) && !NO_MATCH.matcher(m.group(3)).matches();
    }

    /** Parses list output ("Label: value" lines, records apart by blank lines); message lines go to messages. */
    static TResult parse(List<String> lines, List<String> messages) {
        // Lines are read in order with the current row, its last key and the column where that
        // key's value starts. "Node Name: FOO", "Platform: Linux", a blank line and "Node Name:
        // BAR" give two rows, {NODE_NAME=FOO, PLATFORM=Linux} and {NODE_NAME=BAR}; values keep
        // their case.
        TResult rows = new TResult();
        TObject row = new TObject();
        String key = null;
        int valueColumn = 0;
        for (String line : lines) {
            if (isMessage(line)) {
                messages.add(line.trim());
                continue;
            }
            if (line.isBlank()) {
                rows.add(row);
                row = new TObject();
                key = null;
                continue;
            }
            int colon = line.indexOf(':');
            // A line indented at least as far as the current value starts continues that value
            // even if it holds a colon. For example, after "Description: start", a line indented
            // to the column of "start" adds to DESCRIPTION.
            boolean continued = key != null && line.length() - line.stripLeading().length() >= valueColumn;
            // A label needs text before the colon and a space or the end of the line after it, so
            // "C:\data" on a line of its own is no label, while "Comment:" with nothing after
            // gives an empty value.
            if (colon > 0 && !continued && (colon == line.length() - 1 || line.charAt(colon + 1) == ' ')) {
                key = columnName(line.substring(0, colon));
                // The value column is the colon's position plus two, where the value begins after
                // "Label: ".
                valueColumn = colon + 2;
                row.put(key, line.substring(colon + 1).trim());
            } else if (key != null) {
                // a long value goes on over the next lines
                row.put(key, (row.get(key) + " " + line.trim()).trim());
            }
        }
        rows.add(row);
        return rows;
    }

    static String columnName(String label) {
        // "Node Name" gives NODE_NAME and "Pct. Util (%)" gives PCT_UTIL: each run of other
        // characters becomes one '_', and '_' at either end is dropped.
        return label.trim().toUpperCase().replaceAll("[^A-Z0-9]+", "_").replaceAll("^_+|_+$", "");
    }

    private static TObject first(TResult rows) {
        // Callers get a clone of the first row, or a new empty object when there is none, so a
        // query that matched nothing never throws here.
        return rows.isEmpty() ? new TObject() : rows.first().clone();
    }

    // a number of the command line: digits with ',' grouping, maybe a unit after it
    static double number(String text) {
        // The first number in the text counts, with commas dropped: "1,234.5 MB" gives 1234.5, "12
        // %" gives 12, and text without digits or null gives 0.0.
        Matcher m = Pattern.compile("-?[\\d,]*\\.?\\d+").matcher(text == null ? "" : text);
        return m.find() ? Double.parseDouble(m.group().replace(",", "")) : 0.0;
    }

    private long count(String select) throws ServiceException {
        // Takes the first non-blank column of the first row as a number, e.g. 42 from NODES "42"
        // of a count select. A missing row or blank values give 0, and the cast cuts off any
        // fraction.
        TObject row = first(ask(select));
        for (Map.Entry<String, Value> e : row)
            if (!e.getValue().stringValue.isBlank())
                return (long) number(e.getValue().stringValue);
        return 0L;
    }

    private TResult filter(TResult rows, String text) {
        // A blank text returns the same rows. Otherwise a row is kept, as a clone, when any column
        // contains the text ignoring case, and it is added once however many of its columns match.
        if (text == null || text.isBlank())
            return rows;
        TResult out = new TResult();
        for (TObject row : rows)
            for (Map.Entry<String, Value> e : row)
                if (e.getValue().stringValue.toUpperCase().contains(text.trim().toUpperCase())) {
                    out.add(row.clone());
                    break;
                }
        return out;
    }

    private static ArrayList<String> firstColumn(TResult rows) {
        // The loop breaks after each row's first column, so only that column is read; empty values
        // and repeats are skipped, and first appearance sets the order.
        ArrayList<String> values = new ArrayList<>();
        for (TObject row : rows)
            for (Map.Entry<String, Value> e : row) {
                String v = e.getValue().stringValue;
                if (!v.isEmpty() && !values.contains(v))
                    values.add(v);
                break;
            }
        return values;
    }

    private TResult removeEntry(Mode list, String name) throws ServiceException {
        // Mode.removeCommand() gives null for lists whose entries cannot be removed; that becomes
        // a ServiceException naming the list in lower case before anything is sent.
        String command = list.removeCommand(name);
        if (command == null)
            throw new ServiceException("", "entries of " + list.name().toLowerCase() + " cannot be removed", "");
        return change(command, list);
    }

    private TResult change(String command, Mode... lists) throws ServiceException {
        // The lists are refreshed only after the command succeeded; a failure in ask() leaves
        // every cached list as it was.
        TResult result = ask(command);
        for (Mode list : lists)
            refresh(list);
        return result;
    }

    // ----- lists by mode

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public TObject find(String name) throws ServiceException {
        // Run uncached. With a blank name nothing is dropped, and the first row listed is
        // returned.
        TResult rows = ask(mode.command(name));
        // a select lists all entries: the one whose first column is the name
        if (mode.isSelect() && name != null && !name.isBlank())
            rows.removeWhere(row -> !row.iterator().next().getValue().stringValue.equalsIgnoreCase(name.trim()));
        return first(rows);
    }

    public void open(Mode mode) {
        // The mode changes first, then that list's cached rows are dropped, so the next load reads
        // the server.
        setMode(mode);
        refresh(mode);
    }

    /** Drops the cached rows of a list, also those read for one name (queryList). */
    public void refresh(Mode list) {
        synchronized (MyCache.class) {
            // The list's plain command is dropped by key whether or not this session stored it.
            // Then every remembered key is dropped whose command part, after the
            // server|administrator| prefix, the list's lists() accepts.
            MyCache.clearCache(cacheKey(list.command()));
            cacheKeys.stream().filter(key -> list.lists(key.substring(cacheKey("").length()))).forEach(MyCache::clearCache);
        }
    }

    private String cacheKey(String command) {
        // Server BACKUP1 with administrator ADMIN and command "query status" gives
        // "BACKUP1|ADMIN|query status".
        return getName() + "|" + server.get(ADMIN) + "|" + command;
    }

    public void reload(Mode list) {
        refresh(list);
    }

    public TResult fetchResult() throws ServiceException {
        // The mode loaders differ only in useCache: fetchResult(), fetchAll() and loadAll() pass
        // false, while loadRows(), getResults(), getResult() and getAll() pass true.
        return cached(mode.command(), false);
    }

    public TResult fetch(int days) throws ServiceException {
        // Rows older than the given number of days are dropped from the freshly read list: with 7,
        // a row dated eight days ago goes and one dated seven days ago stays.
        LocalDate from = LocalDate.now().minusDays(days);
        TResult rows = cached(mode.command(), false);
        rows.removeWhere(row -> {
            for (Map.Entry<String, Value> e : row) {
                String v = e.getValue().stringValue;
                // Only the first column whose name ends in _TIME or DATE and whose value starts
                // with a yyyy-MM-dd date decides. Rows without such a column, or with a date
                // LocalDate cannot read, are kept.
                if ((e.getKey().endsWith("_TIME") || e.getKey().endsWith("DATE")) && v.matches("\\d{4}-\\d{2}-\\d{2}.*"))
                    try {
                        return LocalDate.parse(v.substring(0, 10)).isBefore(from);
                    } catch (java.time.DateTimeException bad) {
                        return false;
                    }
            }
            return false;
        });
        return rows;
    }

    public TResult loadRows() throws ServiceException {
        return cached(mode.command(), true);
    }

    public TResult fetchAll() throws ServiceException {
        return cached(mode.command(), false);
    }

    public TObject fetchRecord(String kind) {
        return getDefinition(kind);
    }

    // ----- the administrators that a login dialog offers, the remembered one marked REMEMBERED=YES

    // kept in the store's entries under the server's negative id (apart from the owners that pages use)
    private static final int REMEMBERED_ADMIN = 1;

    public void select(Mode list) {
        open(list);
    }

    public TResult getRows() throws ServiceException {
        // REMEMBERED is written into the clone of the cached rows.
        TResult rows = loadRows().clone();
        String kept = "";
        // Store entries under the negated server id are scanned; the text of the last one whose
        // entry_key is REMEMBERED_ADMIN is the remembered name, compared ignoring case.
        if (Startup.sessionStore != null)
            for (TObject entry : Startup.sessionStore.findEntries(-getId()))
                if (entry.getInt("entry_key") == REMEMBERED_ADMIN)
                    kept = entry.get("text");
        for (TObject row : rows)
            row.put("REMEMBERED", !kept.isEmpty() && row.get("ADMINISTRATOR_NAME").equalsIgnoreCase(kept) ? "YES" : "NO");
        return rows;
    }

    /** The administrator to offer first for this server. */
    public void saveUser(String admin, boolean withPassword) throws ServiceException {
        // store() is called first, so with no store open its error comes before the password
        // check; nothing is written when withPassword is set.
        ActionRunner store = store();
        if (withPassword)
            throw new ServiceException("", "passwords are not kept", "");
        store.addValue(-getId(), REMEMBERED_ADMIN, admin);
    }

    public TResult loadAll() throws ServiceException {
        return cached(mode.command(), false);
    }

    public TResult loadResult(boolean useCache) throws ServiceException {
        return cached(mode.command(), useCache);
    }

    /** The rows of a stored command (a report or console query). */
    public TResult loadResult(String command) throws ServiceException {
        return cached(command, true);
    }

    public TResult findResult(String command) throws ServiceException {
        return ask(command);
    }

    public TResult getResults() throws ServiceException {
        return cached(mode.command(), true);
    }

    public TResult getResult() throws ServiceException {
        return cached(mode.command(), true);
    }

    public TResult query(String text, boolean useCache) throws ServiceException {
        // For a select-type mode, the text is applied again as a filter() substring over all
        // columns; other modes rely on the command's own argument. query(text) skips the cache,
        // queryList(text) allows it.
        return filter(cached(mode.command(text), useCache), mode.isSelect() ? text : null);
    }

    public TResult query(String text) throws ServiceException {
        return query(text, false);
    }

    public TResult queryList(String text) throws ServiceException {
        return query(text, true);
    }

    public TObject lookup(String name) {
        try {
            // Matches on each row's first column only, ignoring case; a failed read is logged and,
            // like no match, gives an empty object.
            for (TObject row : cached(mode.command(), true))
                for (Map.Entry<String, Value> e : row) {
                    if (e.getValue().stringValue.equalsIgnoreCase(name))
                        return row.clone();
                    break;
                }
        } catch (ServiceException e) {
            AppLogger.LOGGER_MAIN.write(Level.WARNING, getName() + ": " + e.getMessage());
        }
        return new TObject();
    }

    public TObject createObject(String kind) {
        // A skeleton naming where an entry comes from: this server's name and id, the current
        // mode's name and the kind asked for. getObject(), newObject(), getRecord(), getNode() and
        // loadObject() all return this.
        return new TObject().put("SERVER", getName()).put(ID, getId()).put("MODE", mode.name()).put("KIND", kind);
    }

    public TObject getObject(String kind) {
        return createObject(kind);
    }

    public TObject newObject(String kind) {
        return createObject(kind);
    }

    public TResult getAll() throws ServiceException {
        return cached(mode.command(), true);
    }

    public TObject getDefinition(String kind) {
        // getDefinition() adds the current mode's command for its whole list.
        return createObject(kind).put("COMMAND", mode.command());
    }

    public ArrayList<String> getValueList() throws ServiceException {
        return firstColumn(cached(mode.command(), true));
    }

    // the callers run these after the user confirmed removing the entry
    public TResult remove(String name) throws ServiceException {
        // remove(), delete() and queryEntry() remove from the current mode's list, and the methods
        // below name their list outright. Each goes through removeEntry(), so that list's cache is
        // dropped after success.
        return removeEntry(mode, name);
    }

    public TResult delete(String name) throws ServiceException {
        return removeEntry(mode, name);
    }

    public TResult findEntry(String name) throws ServiceException {
        // findEntry() and findScript() both remove the named script from SCRIPTS.
        return removeEntry(Mode.SCRIPTS, name);
    }

    public TResult queryEntry(String name) throws ServiceException {
        return removeEntry(mode, name);
    }

    public TResult findScript(String name) throws ServiceException {
        return removeEntry(Mode.SCRIPTS, name);
    }

    public TResult findServerGroup(String name) throws ServiceException {
        return removeEntry(Mode.SERVERGROUP, name);
    }

    public TResult deleteRuleMember(String name) throws ServiceException {
        return removeEntry(Mode.RULEMEMBERS, name);
    }

    public TResult getScriptsResult() throws ServiceException {
        return cached(Mode.SCRIPTS.command(), false);
    }

    public TResult getChildLines(String script) throws ServiceException {
        // A script's lines are read uncached every time, so an edited script shows at once.
        return ask(Mode.LINES.command(script));
    }

    public TResult findAll(String script) throws ServiceException {
        return getChildLines(script);
    }

    public TResult getServerGroups() throws ServiceException {
        return cached(Mode.SERVERGROUP.command(), false);
    }

    public TResult getRetentionSets() throws ServiceException {
        return cached(Mode.RETENTIONSET.command(), false);
    }

    public TResult getRuleMembers() throws ServiceException {
        return cached(Mode.RULEMEMBERS.command(), false);
    }

    /** Activity log between two dates (the dates as the console writes them). */
    public TResult loadByDateRange(String from, String to) throws ServiceException {
        return query(from, to, null);
    }

    public TResult query(String from, String to, String search) throws ServiceException {
        // Double quotes are removed from the search text before it is wrapped in quotes: a"b gives
        // search="ab", and an empty or null search adds nothing.
        String text = search == null || search.isBlank() ? "" : " search=\"" + search.trim().replace("\"", "") + "\"";
        return ask("query actlog begindate=" + from + " enddate=" + to + text);
    }

    public TResult execute(String time, String date, String command) throws ServiceException {
        // The start date and time go onto the end of the command as given; execute() and
        // addDatedRow() take them in opposite order.
        return ask(command + " begindate=" + date + " begintime=" + time);
    }

    public TResult addDatedRow(String date, String time, String command) throws ServiceException {
        return execute(time, date, command);
    }

    public TResult switchOn(String what) throws ServiceException {
        // After "enable " or "disable " plus the argument succeeds, the cached STATUS is dropped,
        // so the next status read is fresh.
        return change("enable " + what, Mode.STATUS);
    }

    public TResult switchOff(String what) throws ServiceException {
        return change("disable " + what, Mode.STATUS);
    }

    // ----- server status, options and settings

    public TObject getServerInfo() throws ServiceException {
        // getServerInfo() and readStatus() read the status past the cache, getDetails() with it
        // and getPreferences() as told; each gives the first row.
        return first(cached(Mode.STATUS.command(), false));
    }

    public TObject readStatus() throws ServiceException {
        return first(cached(Mode.STATUS.command(), false));
    }

    public TObject getDetails() throws ServiceException {
        return first(cached(Mode.STATUS.command(), true));
    }

    public TObject getPreferences(boolean useCache) throws ServiceException {
        return first(cached(Mode.STATUS.command(), useCache));
    }

    private TObject options(String pattern, boolean useCache) throws ServiceException {
        TObject options = new TObject();
        // Each OPTIONS row becomes one SERVER_OPTION to OPTION_SETTING pair; if two rows name the
        // same option, the later one wins.
        for (TObject row : cached(Mode.OPTIONS.command(pattern), useCache))
            options.put(row.get("SERVER_OPTION"), row.get("OPTION_SETTING"));
        return options;
    }

    public TObject getSettings(boolean useCache) throws ServiceException {
        return options("*", useCache);
    }

    public Options getSettings() throws ServiceException {
        // All options, read with the cache allowed, wrapped in Options; getOptions() gives the
        // same.
        return new Options(options("*", true));
    }

    public TObject getSettings(String pattern) {
        try {
            // The pattern goes into the OPTIONS command; a failure is logged and an empty object
            // returned, so hasOption() sees the option as off.
            return options(pattern, true);
        } catch (ServiceException e) {
            AppLogger.LOGGER_MAIN.write(Level.WARNING, getName() + ": " + e.getMessage());
            return new TObject();
        }
    }

    public Options getOptions() throws ServiceException {
        return getSettings();
    }

    public TObject getOptionRow(boolean useCache) throws ServiceException {
        return options("*", useCache);
    }

    /** The console settings of this session. */
    public Options getConfig() {
        return new Options(config);
    }

    public boolean hasOption(String name) {
        // Any value other than empty, NO, OFF or 0 counts as on: "Yes", "On" and "60" all give
        // true. check() and isEnabled() run the same test.
        String value = getSettings(name).get(name).trim().toUpperCase();
        return !value.isEmpty() && !value.equals("NO") && !value.equals("OFF") && !value.equals("0");
    }

    public boolean check(String name) {
        return hasOption(name);
    }

    public boolean isEnabled(String name) {
        return hasOption(name);
    }

    // ----- database, log and storage

    public TObject getStatistics(boolean useCache) throws ServiceException {
        // The first DATABASE row; getDefaults() reads it with the cache allowed, getLatestBill()
        // as told.
        return first(cached(Mode.DATABASE.command(), useCache));
    }

    public TObject getDefaults() throws ServiceException {
        return getStatistics(true);
    }

    public TObject getLatestBill(boolean useCache) throws ServiceException {
        return getStatistics(useCache);
    }

    public TObject getBalanceInfo() throws ServiceException {
        // The first LOG row, read with the cache allowed; getEdgePrice() and getBulkDiscount()
        // take their numbers from it.
        return first(cached(Mode.LOG.command(), true));
    }

    /** Used space of the database in MB. */
    public Double getAvgPrice() throws ServiceException {
        return number(getStatistics(true).get("USED_SPACE_MB"));
    }

    /** Used space of the active log in MB. */
    public Double getEdgePrice() throws ServiceException {
        return number(getBalanceInfo().get("USED_SPACE_MB"));
    }

    public Double getBulkDiscount() throws ServiceException {
        // Used space of the archive log in MB, through number().
        return number(getBalanceInfo().get("ARCHIVE_LOG_USED_SPACE_MB"));
    }

    public Integer getOverdueDays() throws ServiceException {
        String last = getStatistics(true).get("LAST_COMPLETE_BACKUP_DATE_TIME");
        // Finds the first month/day/year date in the text and counts the days from it to today. A
        // two-digit year yy is taken as 20yy, a text without such a date gives 0, and a date after
        // today gives a negative count.
        Matcher m = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{2,4})").matcher(last);
        if (!m.find())
            return 0;
        int year = Integer.parseInt(m.group(3));
        LocalDate date = LocalDate.of(year < 100 ? 2000 + year : year, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        return (int) java.time.temporal.ChronoUnit.DAYS.between(date, LocalDate.now());
    }

    public Integer getRemainDays() throws ServiceException {
        // The first number of the retention text, e.g. 30 from "30 Day(s)", and 0 when there is
        // none.
        return (int) number(getServerInfo().get("EVENT_RECORD_RETENTION_PERIOD"));
    }

    public TResult getInvoices(boolean useCache) throws ServiceException {
        // One row per pool type with its summed estimated capacity and average utilization.
        return cached("select pooltype, sum(est_capacity_mb) as capacity_mb, avg(pct_utilized) as pct_utilized"
                + " from stgpools group by pooltype", useCache);
    }

    public TResult getStatusRows() throws ServiceException {
        return cached(Mode.STGPOOLS.command(), true);
    }

    public Double getRefund() throws ServiceException {
        // The used MB of all pools, summed on the server from capacity times utilization; count()
        // cuts the fraction before it becomes a Double.
        return (double) count("select sum(est_capacity_mb*pct_utilized/100) as used_mb from stgpools");
    }

    public TObject getCharges() throws ServiceException {
        return first(cached("select sum(num_files) as num_files, sum(physical_mb) as physical_mb,"
                + " sum(logical_mb) as logical_mb from occupancy", true));
    }

    public long getCount(boolean useCache, boolean allPools) throws ServiceException {
        // With allPools false, only files in primary pools are counted; an empty answer gives 0
        // through number().
        String select = "select sum(num_files) as num_files from occupancy" + (allPools ? ""
                : " where stgpool_name in (select stgpool_name from stgpools where pooltype='PRIMARY')");
        return (long) number(first(cached(select, useCache)).get("NUM_FILES"));
    }

    public long getTotal(boolean useCache) throws ServiceException {
        return (long) number(first(cached("select count(*) as volumes from volumes", useCache)).get("VOLUMES"));
    }

    public TResult getExtras() throws ServiceException {
        return cached(Mode.STGPOOLS.command(), true);
    }

    public TResult loadBaseResult(boolean useCache) throws ServiceException {
        return cached(Mode.STGPOOLS.command(), useCache);
    }

    public TResult loadSourceResult(boolean useCache) throws ServiceException {
        // Volumes of every pool; loadVolumes() below filters the same cached list by pool.
        return cached(Mode.VOLUMES.command(), useCache);
    }

    public TObject findItem(String devclass) throws ServiceException {
        // One device class, asked uncached; listObjects(useCache) and listEntries(useCache) read
        // all of them.
        return first(ask(Mode.DEVCLASSES.command(devclass)));
    }

    public TResult rows(boolean useCache) throws ServiceException {
        return cached(Mode.OCCSUMVM.command(), useCache);
    }

    public TResult listObjects(boolean useCache) throws ServiceException {
        return cached(Mode.DEVCLASSES.command(), useCache);
    }

    public TResult listEntries(boolean useCache) throws ServiceException {
        return cached(Mode.DEVCLASSES.command(), useCache);
    }

    // SettingsTabs (a new administrator) starts from an empty entry: its first value is the name it registers
    public TObject load(String kind) throws ServiceException {
        return new TObject();
    }

    public ArrayList<String> getAllowedValues() throws ServiceException {
        // Library names, the first column of each LIBRARIES row.
        return firstColumn(cached(Mode.LIBRARIES.command(), true));
    }

    public TObject loadItem(String library, String state, String drive) throws ServiceException {
        return first(ask("query drive " + library + " " + drive + " format=detailed"));
    }

    public TObject loadDetails(String library, String state, String drive) throws ServiceException {
        // The path from this server to the drive, so the server's own name is the source.
        return first(ask("query path " + getName() + " " + drive + " srctype=server desttype=drive library="
                + library + " format=detailed"));
    }

    public TResult saveItem(String library, String state, String drive, String online) throws ServiceException {
        // After the update, the cached DRIVES list is dropped; online is passed as the caller
        // gives it.
        return change("update drive " + library + " " + drive + " online=" + online, Mode.DRIVES);
    }

    // ----- the server's table catalog and the entries that forms make

    public TResult listLinks(String table, String schema) throws ServiceException {
        // Table and schema are trimmed, upper-cased and stripped of quotes before going into the
        // literals, so t'x becomes TX.
        String where = "tabname='" + table.trim().toUpperCase().replace("'", "") + "'";
        if (schema != null && !schema.isBlank())
            where += " and tabschema='" + schema.trim().toUpperCase().replace("'", "") + "'";
        return cached("select * from columns where " + where, true);
    }

    public TObject findObject(String column) throws ServiceException {
        return first(cached("select * from columns where colname='" + column.trim().toUpperCase().replace("'", "")
                + "'", true));
    }

    public TResult saveEntry(TObject entry) throws ServiceException {
        // BranchHandler.define() turns the entry into a command for this session, which runs
        // uncached; saveField() does the same.
        return ask(BranchHandler.define(this, entry));
    }

    private static ActionRunner store() throws ServiceException {
        // Without the console's store open, nothing can be remembered, so the callers fail with
        // this message.
        if (Startup.sessionStore == null)
            throw new ServiceException("", "the console's store is not open", "");
        return Startup.sessionStore;
    }

    public TResult saveField(TObject field) throws ServiceException {
        return saveEntry(field);
    }

    // ----- nodes, file spaces, administrators

    public TResult listClients() throws ServiceException {
        // The full node list; listAll(), getRows(useCache), getMainRows() and the name lists read
        // the short one.
        return cached(Mode.NODES.command(), true);
    }

    public TResult listAll() throws ServiceException {
        return cached(Mode.NODESSHORT.command(), true);
    }

    public TResult getRows(boolean useCache) throws ServiceException {
        return cached(Mode.NODESSHORT.command(), useCache);
    }

    public TResult getMainRows(boolean useCache) throws ServiceException {
        return cached(Mode.NODESSHORT.command(), useCache);
    }

    public ArrayList<String> getItemNames() throws ServiceException {
        // Node names from the first column of each short node row; getItems() and getPageNames()
        // give the same list.
        return firstColumn(cached(Mode.NODESSHORT.command(), true));
    }

    public ArrayList<String> getItems() throws ServiceException {
        return getItemNames();
    }

    public ArrayList<String> getPageNames() throws ServiceException {
        return getItemNames();
    }

    public TObject getItemRow(boolean useCache) throws ServiceException {
        return first(cached("select count(*) as nodes from nodes", useCache));
    }

    public Integer getFirstCount() throws ServiceException {
        // Counted on the server and read through count() as a whole number.
        return (int) count("select count(*) as nodes from nodes");
    }

    public Integer getSecondCount() throws ServiceException {
        return (int) count("select count(*) as filespaces from filespaces");
    }

    public TResult getEntries() throws ServiceException {
        return cached(Mode.FILESPACES.command(), true);
    }

    public TResult getEntries(String node) throws ServiceException {
        // File spaces of one node, the node passed as the command's argument.
        return cached(Mode.FILESPACES.command(node), true);
    }

    public TResult listItems(boolean useCache) throws ServiceException {
        return cached(Mode.ADMINS.command(), useCache);
    }

    public TResult loadPrimaryRows(boolean useCache) throws ServiceException {
        return cached(Mode.DOMAINS.command(), useCache);
    }

    public TResult loadSecondaryRows(boolean useCache) throws ServiceException {
        return cached(Mode.MGMTCLASSES.command(), useCache);
    }

    public TResult loadTertiaryRows() throws ServiceException {
        return cached(Mode.SCHEDULES.command(), true);
    }

    public ArrayList<String> getCategories() throws ServiceException {
        // Domain names from the first column of each DOMAINS row.
        return firstColumn(cached(Mode.DOMAINS.command(), true));
    }

    public TResult getNoteRecords() throws ServiceException {
        return cached(Mode.DOMAINS.command(), true);
    }

    public TResult getExtraNoteRecords() throws ServiceException {
        return cached(Mode.MGMTCLASSES.command(), true);
    }

    // SettingsPanel (a new library) saves the skeleton it fills: it names its kind
    public TObject loadObject(String kind) throws ServiceException {
        return createObject(kind);
    }

    // the lists a node definition chooses from
    public TResult fetchFirstRows() throws ServiceException {
        return cached(Mode.DOMAINS.command(), true);
    }

    public TResult fetchSecondRows(boolean useCache) throws ServiceException {
        return cached(Mode.STGPOOLS.command(), useCache);
    }

    public TResult fetchThirdRows() throws ServiceException {
        return cached(Mode.DEVCLASSES.command(), true);
    }

    public TResult fetchFourthRows() throws ServiceException {
        return cached(Mode.SCHEDULES.command(), true);
    }

    public TResult fetchFifthRows() throws ServiceException {
        return cached(Mode.MGMTCLASSES.command(), true);
    }

    public TResult fetchSixthRows() throws ServiceException {
        return cached(Mode.NODEGROUP.command(), true);
    }

    public TResult fetchSeventhRows() throws ServiceException {
        // Server definitions, cached; ServerGroupEntryBuilder and ServerGroupTable take their
        // server names from here.
        return cached(Mode.SERVERS.command(), true);
    }

    // ----- schedules and events

    public ArrayList<String> getResultNames() throws ServiceException {
        ArrayList<String> names = new ArrayList<>();
        // Each schedule name once, in listed order, even when several rows carry it.
        for (TObject row : cached(Mode.SCHEDULES.command(), true))
            if (!names.contains(row.get("SCHEDULE_NAME")))
                names.add(row.get("SCHEDULE_NAME"));
        return names;
    }

    /** The associations of a schedule, column by column (NODE_NAME lists its nodes). */
    public Options getItems(String schedule) throws ServiceException {
        // The command gets "* " and the schedule; Options(TResult) gathers each column over all
        // rows, so NODE_NAME lists one node per association.
        return new Options(cached(Mode.ASSOCIATIONS.command("* " + schedule), true));
    }

    public TResult getEventRows(boolean useCache) throws ServiceException {
        return cached(Mode.EVENTS.command(), useCache);
    }

    /** What a page's loads synchronize on: one read of this server at a time. */
    public Object session() {
        return this;
    }

    public TResult query(String domain, String schedule) throws ServiceException {
        // Both values are upper-cased and quoted, so a quote inside them is doubled; the answer is
        // read uncached.
        return ask(Mode.NODESSCHEDULE.command() + " where domain_name=" + quoted(domain.toUpperCase())
                + " and schedule_name=" + quoted(schedule.toUpperCase()));
    }

    public TObject load(String domain, String schedule) throws ServiceException {
        return first(ask(Mode.SCHEDULES.command(domain + " " + schedule)));
    }

    public TResult delete(String schedule, String node) throws ServiceException {
        // The association is looked up first for its DOMAIN_NAME, which the remove command needs;
        // when none is found, nothing is removed and a ServiceException says so.
        TObject row = first(ask(Mode.NODESSCHEDULE.command() + " where schedule_name=" + quoted(schedule.toUpperCase())
                + " and node_name=" + quoted(node.toUpperCase())));
        if (row.isEmpty())
            throw new ServiceException("", node + " is not associated with schedule " + schedule, "");
        return change(Mode.NODESSCHEDULE.removeCommand(row.get("DOMAIN_NAME") + " " + schedule + " " + node),
                Mode.NODESSCHEDULE);
    }

    public TResult load(String name, String from, String to, int limit, org.eclipse.core.runtime.IProgressMonitor monitor)
            throws ServiceException {
        // A monitor already cancelled gives an empty result without asking. Otherwise the log
        // between from and to is searched for name and trimmed from the end to limit rows, so a
        // limit of 0 or less gives none.
        if (monitor.isCanceled())
            return new TResult();
        TResult rows = query(from, to, name);
        while (rows.size() > limit)
            rows.removeAt(rows.size() - 1);
        return rows;
    }

    public TResult getSummary() throws ServiceException {
        // Per-node totals of files and space, read past the cache.
        return cached("select node_name, sum(num_files) as num_files, sum(physical_mb) as physical_mb,"
                + " sum(logical_mb) as logical_mb from occupancy group by node_name", false);
    }

    private long events(String status) throws ServiceException {
        // Events of the last 24 hours with the given status, counted on the server; getRisk() asks
        // for Failed and getExposure() for Missed.
        return count("select count(*) as events from events where status='" + status
                + "' and scheduled_start>current_timestamp-24 hours");
    }

    public Double getRisk() throws ServiceException {
        return (double) events("Failed");
    }

    public Double getExposure() throws ServiceException {
        return (double) events("Missed");
    }

    public Integer getCancelledCount(boolean useCache) throws ServiceException {
        // Unsuccessful activities of the last 24 hours, counted from the summary table.
        return (int) number(first(cached("select count(*) as failed from summary where successful='NO'"
                + " and start_time>current_timestamp-24 hours", useCache)).get("FAILED"));
    }

    public TResult listRecent(int days) throws ServiceException {
        // MB per day and activity over the given number of days; bytes are divided by 1048576 on
        // the server.
        return cached("select date(start_time) as start_time, sum(bytes)/1048576 as mb, activity from summary"
                + " where start_time>current_timestamp-" + days + " days group by date(start_time), activity", true);
    }

    public TObject getMonthStats(boolean useCache) throws ServiceException {
        TObject stats = new TObject();
        for (TObject row : cached("select activity, sum(bytes)/1048576 as mb, count(*) as count from summary"
                + " where start_time>current_timestamp-30 days group by activity", useCache)) {
            // Activity names become key prefixes through columnName(): "STGPOOL BACKUP" yields
            // STGPOOL_BACKUP_MB and STGPOOL_BACKUP_COUNT, with the count kept as a long.
            String activity = columnName(row.get("ACTIVITY"));
            stats.put(activity + "_MB", number(row.get("MB")));
            stats.put(activity + "_COUNT", (long) number(row.get("COUNT")));
        }
        return stats;
    }

    // ----- sessions and processes

    public TResult loadReport(boolean useCache) throws ServiceException {
        return cached(Mode.SESSIONS.command(), useCache);
    }

    public Integer getOpenCount() throws ServiceException {
        // Open sessions here and running processes below, each counted through count().
        return (int) count("select count(*) as sessions from sessions");
    }

    public Integer getClosedCount() throws ServiceException {
        return (int) count("select count(*) as processes from processes");
    }

    // ----- storage pools, containers, volumes, libraries and drives

    static String quoted(String value) {
        // Wraps the value in single quotes and doubles any inside it: O'Brien gives 'O''Brien',
        // and null gives ''.
        return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
    }

    public void invalidate(Mode list) {
        // invalidate() is refresh() under another name; switchTo() and select() are open().
        refresh(list);
    }

    public void switchTo(Mode list) {
        open(list);
    }

    public TResult listObjects() throws ServiceException {
        // The current mode's list, cache allowed, handed out through clone().
        return cached(mode.command(), true).clone();
    }

    public TObject getRecord(String kind) {
        return createObject(kind);
    }

    public TObject getNode(String kind) {
        return createObject(kind);
    }

    public TResult loadVolumes(String pool) throws ServiceException {
        TResult rows = cached(Mode.VOLUMES.command(), true);
        // A blank pool gives all volumes; otherwise filterEquals() keeps that pool's rows.
        return pool == null || pool.isBlank() ? rows.clone() : rows.filterEquals("STORAGE_POOL_NAME", pool);
    }

    public TResult getAllEntries(boolean useCache) throws ServiceException {
        // Dedup statistics rows; SecondaryDialog drops this list after generating new ones, so the
        // next read is fresh.
        return cached(Mode.DEDUPSTATSPOOL.command(), useCache).clone();
    }

    public TResult listContents(String pool) throws ServiceException {
        return cached(Mode.ALLCONT.command(), true).filterEquals("STORAGE_POOL_NAME", pool);
    }

    public TResult loadPrimary() throws ServiceException {
        return cached(Mode.STGPOOLDIRS.command(), true).clone();
    }

    public TResult loadSecondary() throws ServiceException {
        return cached(Mode.DAMAGECONT.command(), true).clone();
    }

    public TResult listDetails(String pool) throws ServiceException {
        return cached(Mode.STGPOOLDIRS.command(), true).filterEquals("STORAGE_POOL_NAME", pool);
    }

    /** Audits a container of a pool; damaged data is marked. */
    public TResult apply(String pool, String container) throws ServiceException {
        // Audits the named container, scanning all of it; afterwards both the container list and
        // the damaged-container list are dropped.
        return change("audit container " + container + " action=scanall", Mode.ALLCONT, Mode.DAMAGECONT);
    }

    public TResult processObject(String library) throws ServiceException {
        // Deletes the library, then drops the cached LIBRARIES list.
        return change("delete library " + library, Mode.LIBRARIES);
    }

    public TResult loadEntries(String library) throws ServiceException {
        // Drives of one library, from the cached DRIVES list.
        return cached(Mode.DRIVES.command(), true).filterEquals("LIBRARY_NAME", library);
    }

    public TResult loadRows(String library, String drive) throws ServiceException {
        // Paths to one drive of one library, filtered on LIBRARY and DESTINATION_NAME.
        return cached(Mode.PATHS.command(), true).filterEquals("LIBRARY", library).filterEquals("DESTINATION_NAME", drive);
    }

    public TResult deleteItem(TObject path) throws ServiceException {
        // The path is named by its source and destination with their types; library= is added only
        // when the row has a LIBRARY.
        return change("delete path " + path.get("SOURCE_NAME") + " " + path.get("DESTINATION_NAME")
                + " srctype=" + path.get("SOURCE_TYPE") + " desttype=" + path.get("DESTINATION_TYPE")
                + (path.isEmptyValue("LIBRARY") ? "" : " library=" + path.get("LIBRARY")), Mode.PATHS);
    }

    public TResult removeItem(String library, String drive) throws ServiceException {
        return change("delete drive " + library + " " + drive, Mode.DRIVES);
    }

    public List<TObject> queryLog(String library, String from, String to) throws ServiceException {
        // Tape mounts of one library between two times, read uncached; rows without a drive name
        // are left out.
        TResult rows = ask("select drive_name, volume_name, start_time, end_time from summary"
                + " where activity='TAPE MOUNT' and library_name=" + quoted(library)
                + " and start_time>=" + quoted(from) + " and start_time<=" + quoted(to));
        List<TObject> mounts = new ArrayList<>();
        rows.forEach(row -> {
            if (!row.isEmptyValue("DRIVE_NAME"))
                mounts.add(row);
        });
        return mounts;
    }

    public TResult queryStyleResult() throws ServiceException {
        // Processes, read past the cache so running work shows as it currently stands.
        return cached(Mode.PROCESSES.command(), false);
    }

    /** The volumes that the libraries hold, as their last inventory found them. */
    public TResult queryScanResult() throws ServiceException {
        return cached(Mode.LIBVOLUMES.command(), false).clone();
    }

    /** Named values: server options or console settings, or the columns of rows; a value may be a list. */
    public static final class Options {
        /**
         * Insertion order keeps the order of the source's keys or columns.
         */
        private final LinkedHashMap<String, ArrayList<String>> values = new LinkedHashMap<>();

        Options(TObject source) {
            for (Map.Entry<String, Value> e : source) {
                ArrayList<String> list = new ArrayList<>();
                // A value is split at commas, trimmed, and blanks dropped: "A, B,,C" gives [A, B,
                // C], and an empty value an empty list.
                for (String part : e.getValue().stringValue.split(","))
                    if (!part.isBlank())
                        list.add(part.trim());
                values.put(e.getKey(), list);
            }
        }

        public Options(TResult rows) {
            // Each column collects its values from every row in row order, empty ones included; a
            // column missing from some rows just gets fewer values.
            for (TObject row : rows)
                for (Map.Entry<String, Value> e : row)
                    values.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(e.getValue().stringValue);
        }

        public String get(String name) {
            // Joins with a comma and no space, so "A, B" read from a TObject comes back as "A,B".
            return String.join(",", getList(name));
        }

        public boolean getBool(String name) {
            String v = get(name).toUpperCase();
            // YES, ON, TRUE and 1 in any case count as true; a list of several values never does.
            return v.equals("YES") || v.equals("ON") || v.equals("TRUE") || v.equals("1");
        }

        public ArrayList<String> getList(String name) {
            // The name is upper-cased before lookup, and a new list is returned each call, so
            // callers may change it; an unknown name gives an empty list.
            return new ArrayList<>(values.getOrDefault(name.toUpperCase(), new ArrayList<>()));
        }

        public ArrayList<String> loadList(String name) {
            return getList(name);
        }

        public ArrayList<String> getOrEmpty(String name) {
            return getList(name);
        }
    }
}
