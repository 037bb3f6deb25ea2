/*
 * Keeps the program's users, settings, secrets, servers, stores, access rights, report
 * definitions, sent mails and collected figures in an H2 database whose schema is run from the
 * schema.sql resource when the object is built. Every public method opens a short connection
 * through one of the private helpers rows, first, text, exec, insert or insertRow, binds its
 * arguments in order and closes the connection again, so no connection or transaction is shared
 * between calls. After construction, SQL errors are not thrown to callers: they are logged and
 * turned into an empty or failed result, a fallback text, -1 or null. Rows come back as TObject
 * maps keyed by lower-case column names, with timestamps already formatted as text. The only state
 * kept across calls is the database URL, the store folder and the cached secret key.
 */
package app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.GZIPOutputStream;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import shop.func.CryptoUtil;
import shop.func.MailSender;

import tobject.TObject;
import tobject.TResult;

/** The program's own store over an embedded H2 database. */
public class ActionRunner implements Repository {

    /**
     * Form every timestamp column takes when toRow hands it out: date, a space, then time to the
     * second. ts accepts the same shape back.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * One Gson instance for all the JSON kept in data and value1 columns.
     */
    private static final Gson GSON = new Gson();

    /**
     * Final JDBC URL, which always carries a DB_CLOSE_DELAY setting.
     */
    private final String url;
    /**
     * Directory of the default file database and of secret.key.
     */
    private final Path folder;
    /**
     * Filled and cached by secretKey(); null until the first secret is read or written.
     */
    private String secretKey;

    /**
     * An option row's id and whether it is switched on; isEnabled returns the same value as the
     * accessor enabled().
     */
    public record Option(int id, boolean enabled) {
        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Takes the URL from the store.url system property; when that is unset, the other constructor
     * falls back to the file database in the store folder.
     */
    public ActionRunner() {
        this(System.getProperty("store.url", ""));
    }

    /**
     * A null or empty URL selects an H2 file database named store in the folder from store.dir, by
     * default .console-store under the user's home. init runs last because it needs both fields
     * set.
     */
    public ActionRunner(String jdbcUrl) {
        this.folder = Paths.get(System.getProperty("store.dir", System.getProperty("user.home") + "/.console-store"));
        String u = jdbcUrl == null || jdbcUrl.isEmpty() ? "jdbc:h2:file:" + folder.resolve("store").toAbsolutePath() : jdbcUrl;
        // keep the database open between the short connections of each call
        this.url = u.contains("DB_CLOSE_DELAY") ? u : u + ";DB_CLOSE_DELAY=-1";
        // init runs on every construction, so each schema statement must also succeed against a
        // database that already holds the tables, or construction fails with
        // IllegalStateException.
        init();
    }

    /**
     * Reads schema.sql from this class's package, drops whole lines that start with --, splits the
     * rest at every semicolon and runs each non-blank piece in order on one connection. A
     * statement must therefore hold no semicolon of its own, such as one inside a string literal.
     */
    private void init() {
        try (InputStream in = ActionRunner.class.getResourceAsStream("schema.sql")) {
            if (in == null) {
                throw new IllegalStateException("schema.sql resource is missing");
            }
            // Only a file URL needs the folder on disk; other URLs leave the disk untouched here.
            if (url.startsWith("jdbc:h2:file:")) {
                Files.createDirectories(folder);
            }
            // (?m) makes ^ and $ match at each line, so every comment line is removed on its own.
            String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            try (Connection c = connect(); Statement st = c.createStatement()) {
                for (String part : sql.split(";")) {
                    if (!part.isBlank()) {
                        st.execute(part);
                    }
                }
            }
        } catch (IOException | SQLException e) {
            // Any read or SQL failure aborts construction, so a store whose schema did not run is
            // never returned.
            throw new IllegalStateException("store init failed: " + e.getMessage(), e);
        }
    }

    /**
     * Opens a fresh connection as user sa for each call; every helper closes it again through
     * try-with-resources.
     */
    private Connection connect() throws SQLException {
        return DriverManager.getConnection(url, "sa", "");
    }

    /**
     * Sets the arguments as parameters 1 to n in the order given, so argument order must match the
     * ? marks. LocalDateTime values become Timestamp; anything else, null included, goes to
     * setObject as it is.
     */
    private static void bind(PreparedStatement ps, Object... args) throws SQLException {
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            ps.setObject(i + 1, a instanceof LocalDateTime t ? Timestamp.valueOf(t) : a);
        }
    }

    /**
     * Writes the error message together with the SQL text, or a label such as a table name or file
     * path, to the main log at SEVERE.
     */
    private void log(String sql, Exception e) {
        AppLogger.LOGGER_MAIN.write(Level.SEVERE, "store: " + e.getMessage() + " in " + sql);
    }

    /**
     * Runs a query and turns each row into a TObject through toRow. On an SQL error the message is
     * logged and recorded with failWith instead of thrown, and rows read before the error stay in
     * the result.
     */
    private TResult rows(String sql, Object... args) {
        TResult result = new TResult();
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, args);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(toRow(rs));
                }
            }
        } catch (SQLException e) {
            log(sql, e);
            result.failWith(e.getMessage());
        }
        return result;
    }

    /**
     * The first row, or an empty TObject when there is none or the query failed; callers test
     * isEmpty rather than null.
     */
    private TObject first(String sql, Object... args) {
        TResult r = rows(sql, args);
        return r.isEmpty() ? new TObject() : r.first();
    }

    /**
     * First column of the first row as text. The fallback comes back for no row, a SQL NULL or an
     * error alike, so callers cannot tell these apart.
     */
    private String text(String sql, String fallback, Object... args) {
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, args);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getString(1) != null ? rs.getString(1) : fallback;
            }
        } catch (SQLException e) {
            log(sql, e);
            return fallback;
        }
    }

    /**
     * Number of rows changed, or -1 after a logged error; callers that test for > 0 treat an error
     * like no matching row.
     */
    private int exec(String sql, Object... args) {
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, args);
            return ps.executeUpdate();
        } catch (SQLException e) {
            log(sql, e);
            return -1;
        }
    }

    /**
     * Generated key of the new row, or null when the statement failed or produced no key.
     */
    private Long insert(String sql, Object... args) {
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(ps, args);
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                return keys.next() ? keys.getLong(1) : null;
            }
        } catch (SQLException e) {
            log(sql, e);
            return null;
        }
    }

    /**
     * Builds an INSERT from the columns the table really has. Fixed values come first and win over
     * the row; a column named data receives all of the row's values as one JSON object; id is left
     * to the database; any other column is filled when the row has that key. For daily with
     * columns id, store_id, kind, ts, name and data, a row {name: a, extra: b} with fixed store_id
     * 3 gives store_id, kind, ts, name = a and data = {"name":"a","extra":"b"}.
     */
    private Long insertRow(String table, TObject row, Map<String, Object> fixed) {
        Map<String, Object> values = new LinkedHashMap<>(fixed);
        Map<String, String> all = new LinkedHashMap<>();
        // Every value is taken as text through row.get, so the JSON in data is a map of strings.
        for (Map.Entry<String, ?> e : row) {
            all.put(e.getKey(), row.get(e.getKey()));
        }
        try (Connection c = connect();
             ResultSet cols = c.getMetaData().getColumns(null, null, table.toUpperCase(), null)) {
            while (cols.next()) {
                String col = cols.getString("COLUMN_NAME").toLowerCase();
                if (col.equals("data")) {
                    values.put(col, GSON.toJson(all));
                } else if (!col.equals("id") && !values.containsKey(col) && row.hasKey(col)) {
                    values.put(col, row.get(col));
                }
            }
        } catch (SQLException e) {
            log(table, e);
            return null;
        }
        // Column names and values come from the same map, so the ? marks line up with the columns
        // in the order they were added.
        String sql = "INSERT INTO " + table + " (" + String.join(", ", values.keySet()) + ") VALUES ("
                + String.join(", ", java.util.Collections.nCopies(values.size(), "?")) + ")";
        return insert(sql, values.values().toArray());
    }

    /**
     * Column labels are lower-cased. NULL becomes an empty string, timestamps become text in the
     * STAMP form, Integer, Long, Double and Boolean stay as they are, other numbers such as
     * BigDecimal become double, and anything else is read as a string.
     */
    private static TObject toRow(ResultSet rs) throws SQLException {
        TObject row = new TObject();
        ResultSetMetaData md = rs.getMetaData();
        String data = null;
        for (int i = 1; i <= md.getColumnCount(); i++) {
            String name = md.getColumnLabel(i).toLowerCase();
            Object v = rs.getObject(i);
            if (v == null) {
                row.put(name, "");
            } else if (v instanceof Timestamp t) {
                row.put(name, t.toLocalDateTime().format(STAMP));
            } else if (v instanceof Integer || v instanceof Long || v instanceof Double || v instanceof Boolean) {
                row.put(name, v);
            } else if (v instanceof Number n) {
                row.put(name, n.doubleValue());
            } else {
                String s = rs.getString(i);
                row.put(name, s);
                if (name.equals("data")) {
                    data = s;
                }
            }
        }
        // A data column holding a JSON object adds its saved keys, but a real column of the same
        // name keeps its own value: data {"name":"x","note":"y"} next to a name column adds only
        // note.
        if (data != null && data.startsWith("{")) {
            Map<String, String> saved = GSON.fromJson(data, new TypeToken<Map<String, String>>() { }.getType());
            saved.forEach((k, v) -> {
                if (!row.hasKey(k)) {
                    row.put(k, v);
                }
            });
        }
        return row;
    }

    /** A point in time from epoch millis, a LocalDateTime or a "yyyy-MM-dd[ HH:mm[:ss]]" text. */
    private static Timestamp ts(Object value) {
        // Null stays null, so a missing time is bound as SQL NULL. Numbers are read as epoch
        // milliseconds.
        if (value == null) {
            return null;
        } else if (value instanceof Number n) {
            return new Timestamp(n.longValue());
        } else if (value instanceof LocalDateTime t) {
            return Timestamp.valueOf(t);
        }
        // T becomes a space so ISO-style text is accepted; a 10-character date gets midnight
        // appended and a 16-character text without seconds gets :00, giving the full form
        // Timestamp.valueOf needs. Any other shape valueOf rejects throws IllegalArgumentException
        // to the caller.
        String s = value.toString().trim().replace('T', ' ');
        return Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s.length() == 16 ? s + ":00" : s);
    }

    /**
     * Current time for the updated, started, finished, created and ts columns this class writes.
     */
    private static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * The name comparison ignores case on both sides.
     */
    public TObject getUser(String name) {
        return first("SELECT * FROM users WHERE LOWER(name) = LOWER(?)", name);
    }

    public TObject lookup(String name) {
        return getUser(name);
    }

    /**
     * The first user whose ldap_group matches, case ignored; with no ORDER BY, which of several
     * matches comes back is not fixed.
     */
    public TObject findUser(String group) {
        return first("SELECT * FROM users WHERE LOWER(ldap_group) = LOWER(?)", group);
    }

    public TResult getRoleGroup(int role) {
        return rows("SELECT * FROM role_groups WHERE role = ? ORDER BY id", role);
    }

    /**
     * parseBoolean accepts only "true", in any case; a missing option or a failed query gives the
     * fallback "false", so enabled is false.
     */
    public Option option(int id) {
        return new Option(id, Boolean.parseBoolean(text("SELECT enabled FROM options WHERE id = ?", "false", id)));
    }

    /** Stores a new user from the wizard's values; false if the store refuses it. */
    public boolean accepts(TObject values) {
        TObject user = values.clone();
        if (user.isEmptyValue("name")) {
            return false;
        }
        // Only a non-empty password is replaced by CryptoUtil's hash before the row is written; a
        // hashing error refuses the user.
        if (!user.isEmptyValue("password")) {
            try {
                user.put("password", CryptoUtil.hashPassword(user.get("password")));
            } catch (Exception e) {
                log("hash password", e);
                return false;
            }
        }
        // A null key from insertRow, meaning the insert failed, becomes false.
        return insertRow("users", user, Map.of()) != null;
    }

    public String getSetting(String name, String fallback) {
        // Finds only settings outside any named section; getSettings reads a named one.
        return text("SELECT setting_value FROM settings WHERE section = '' AND name = ?", fallback, name);
    }

    public String getString(String name, String fallback) {
        return getSetting(name, fallback);
    }

    /**
     * Settings of one section as name to value; when a name repeats, the last row read wins, and a
     * failed query gives an empty object.
     */
    public TObject getSettings(String section) {
        TObject result = new TObject();
        rows("SELECT name, setting_value FROM settings WHERE section = ?", section)
                .forEach(r -> result.put(r.get("name"), r.get("setting_value")));
        return result;
    }

    public TResult getFilter() {
        return rows("SELECT name, setting_value FROM settings WHERE section = 'filter' ORDER BY name");
    }

    /**
     * Secrets are stored encrypted with the key from secretKey(); a missing row and a null from
     * decrypt both give an empty string.
     */
    public String getSecret(String name) {
        String stored = text("SELECT secret_value FROM secrets WHERE name = ?", "", name);
        if (stored.isEmpty()) {
            return "";
        }
        String plain = CryptoUtil.decrypt(secretKey(), stored);
        return plain == null ? "" : plain;
    }

    /**
     * MERGE with KEY (name) replaces an existing secret of that name or adds a new one; false when
     * encryption returns null or the statement changes no row or fails.
     */
    public boolean setSecret(String name, String value) {
        String stored = CryptoUtil.encrypt(secretKey(), value);
        return stored != null && exec("MERGE INTO secrets (name, secret_value) KEY (name) VALUES (?, ?)", name, stored) > 0;
    }

    /**
     * Synchronized so that two first calls cannot both create the key file. The store.secret
     * property is read only while no key is cached; when it is unset or empty the key comes from
     * secret.key in the store folder, created on first use from 24 random bytes as Base64. The key
     * read is cached, so later calls skip the file.
     */
    private synchronized String secretKey() {
        if (secretKey == null) {
            secretKey = System.getProperty("store.secret", "");
        }
        if (secretKey.isEmpty()) {
            Path file = folder.resolve("secret.key");
            try {
                if (!Files.exists(file)) {
                    byte[] random = new byte[24];
                    new SecureRandom().nextBytes(random);
                    Files.createDirectories(folder);
                    Files.writeString(file, Base64.getEncoder().encodeToString(random));
                    // Takes read access from everyone, then gives it back to the owner only.
                    file.toFile().setReadable(false, false);
                    file.toFile().setReadable(true, true);
                }
                secretKey = Files.readString(file).trim();
            } catch (IOException e) {
                // The error is only logged; since nothing was cached from the file, the next call
                // tries it again.
                log(file.toString(), e);
            }
        }
        return secretKey;
    }

    /**
     * All servers ordered by name; App loads this list at start-up.
     */
    public TResult findAll() {
        return rows("SELECT * FROM servers ORDER BY name");
    }

    /**
     * A server row by id; an empty TObject when there is none.
     */
    public TObject load(Integer id) {
        return first("SELECT * FROM servers WHERE id = ?", id);
    }

    public TObject getSession(int id) {
        return load(id);
    }

    @Override
    public TResult findByUser(Integer userId) {
        // Stores a user is linked to through access rows; a user with no access rows gets an empty
        // result.
        return rows("SELECT s.* FROM stores s JOIN access a ON a.store_id = s.id WHERE a.user_id = ? ORDER BY s.name", userId);
    }

    /**
     * The left joins keep access rows whose user or store no longer exists, with empty names in
     * place of the missing ones.
     */
    public TResult accessList() {
        return rows("SELECT a.id, a.user_id, a.store_id, u.name AS user_name, u.role, s.name AS store_name FROM access a"
                + " LEFT JOIN users u ON u.id = a.user_id LEFT JOIN stores s ON s.id = a.store_id ORDER BY u.name, s.name");
    }

    public TResult findUsers() {
        return rows("SELECT * FROM users ORDER BY name");
    }

    public TResult findStores() {
        return rows("SELECT * FROM stores ORDER BY name");
    }

    /**
     * Generated id of the new store, or null on failure.
     */
    public Long addStore(String name) {
        return insert("INSERT INTO stores (name) VALUES (?)", name);
    }

    /** Puts a server into a store (0: into none). */
    public void setServerStore(int serverId, int storeId) {
        exec("UPDATE servers SET store_id = ? WHERE id = ?", storeId, serverId);
    }

    public Long addAccess(int userId, int storeId) {
        return insert("INSERT INTO access (user_id, store_id) VALUES (?, ?)", userId, storeId);
    }

    /**
     * false when no access row has that id or the update failed.
     */
    public boolean updateAccess(int id, int userId, int storeId) {
        return exec("UPDATE access SET user_id = ?, store_id = ? WHERE id = ?", userId, storeId, id) > 0;
    }

    /** Number of stores each user may see. */
    public TResult primaryCounts() {
        // One row per user_id with its total; users with no access rows are absent rather than
        // listed with 0.
        return rows("SELECT user_id, COUNT(*) AS total FROM access GROUP BY user_id");
    }

    /** Number of report mails each user gets. */
    public TResult secondaryCounts() {
        // Users with no recipient rows are absent rather than listed with 0.
        return rows("SELECT user_id, COUNT(*) AS total FROM recipients GROUP BY user_id");
    }

    /**
     * The id is read as text and parsed; null when no object of that kind and name exists.
     */
    public Long findId(String kind, String name) {
        String id = text("SELECT id FROM objects WHERE kind = ? AND name = ?", "", kind, name);
        return id.isEmpty() ? null : Long.valueOf(id);
    }

    /**
     * New object row stamped with the current time in updated; value1 and value2 are not set here.
     */
    public Long create(String source, String kind, String description, String name, int num) {
        return insert("INSERT INTO objects (source, kind, name, description, num, updated) VALUES (?, ?, ?, ?, ?, ?)",
                source, kind, name, description, num, now());
    }

    /**
     * Overwrites source, name, both values and num and moves updated to now; kind and description
     * stay as they were.
     */
    public boolean update(Long id, String source, String name, String value1, String value2, int num) {
        return exec("UPDATE objects SET source = ?, name = ?, value1 = ?, value2 = ?, num = ?, updated = ? WHERE id = ?",
                source, name, value1, value2, num, now(), id) > 0;
    }

    // report definitions of the report form: objects of kind "report"

    public void save(TObject report) {
        // Stores a report definition as one objects row of kind report, found by its NAME or
        // created; then value1 gets every field as a JSON object. Each value is taken as its text
        // form, so numbers come back from load as strings. If creation fails, nothing is written.
        Map<String, String> values = new LinkedHashMap<>();
        report.forEach(e -> values.put(e.getKey(), e.getValue().stringValue));
        Long id = findId("report", report.get("NAME"));
        if (id == null)
            id = create("form", "report", report.get("DESCRIPTION"), report.get("NAME"), 0);
        if (id != null)
            update(id, "form", report.get("NAME"), GSON.toJson(values), "", 0);
    }

    /**
     * Rebuilds a report from the JSON in value1 and adds the row's id under ID; when no such
     * report exists, an empty TObject without ID comes back.
     */
    public TObject load(String name) {
        TObject row = first("SELECT * FROM objects WHERE kind = 'report' AND name = ?", name);
        TObject report = new TObject();
        if (row.isEmpty())
            return report;
        Map<String, String> values = GSON.fromJson(row.get("VALUE1"), new TypeToken<LinkedHashMap<String, String>>() {
        }.getType());
        if (values != null)
            values.forEach(report::put);
        return report.put("ID", row.getInt("ID"));
    }

    public void assign(Integer reportId, java.util.List<String> userIds, Object unused) {
        // Replaces the report's recipients: all existing rows go first, then each listed user with
        // an email address is added with that address copied. Ids are trimmed and parsed as
        // integers, and a non-numeric one throws NumberFormatException.
        exec("DELETE FROM recipients WHERE report_id = ?", reportId);
        for (String userId : userIds) {
            TObject user = first("SELECT * FROM users WHERE id = ?", Integer.valueOf(userId.trim()));
            if (!user.isEmptyValue("EMAIL"))
                insert("INSERT INTO recipients (report_id, user_id, address) VALUES (?, ?, ?)", reportId,
                        user.getInt("ID"), user.get("EMAIL"));
        }
    }

    public TResult getLookup() {
        return rows("SELECT id, name, description FROM objects WHERE kind = 'report' ORDER BY name");
    }

    /** The report mails sent, newest first. */
    public TResult getSessionResult() {
        return loadEntries();
    }

    public boolean store(Long id, String source, String name, String value1, String value2, int num) {
        return update(id, source, name, value1, value2, num);
    }

    /**
     * Records a started command and returns its id, which setCommandResult needs later to add the
     * result and the finished time.
     */
    public Long addCommand(int serverId, String command, String dataDir) {
        return insert("INSERT INTO commands (server_id, command, data_dir, started) VALUES (?, ?, ?, ?)",
                serverId, command, dataDir, now());
    }

    public void setCommandResult(int id, String result) {
        exec("UPDATE commands SET result = ?, finished = ? WHERE id = ?", result, now(), id);
    }

    public TResult findCommands(List<Integer> serverIds) {
        // An empty list returns every command; otherwise one ? per id is built, so three ids give
        // IN (?, ?, ?), and the ids are bound in list order.
        if (serverIds.isEmpty()) {
            return rows("SELECT * FROM commands ORDER BY started DESC");
        }
        String marks = String.join(", ", Collections.nCopies(serverIds.size(), "?"));
        return rows("SELECT * FROM commands WHERE server_id IN (" + marks + ") ORDER BY started DESC", serverIds.toArray());
    }

    public TResult findAlert(int reportId, String fileName, String userId) {
        return rows("SELECT * FROM alerts WHERE report_id = ? AND file_name = ? AND user_id = ?", reportId, fileName, userId);
    }

    public void insertAlert(int reportId, String fileName, String userId) {
        // Adds a row on every call; no check for an identical alert is made here.
        exec("INSERT INTO alerts (report_id, file_name, user_id, created) VALUES (?, ?, ?, ?)", reportId, fileName, userId, now());
    }

    public void removeAlert(int reportId, String fileName, String userId) {
        exec("DELETE FROM alerts WHERE report_id = ? AND file_name = ? AND user_id = ?", reportId, fileName, userId);
    }

    public TResult getRecipients(int reportId) {
        return rows("SELECT * FROM recipients WHERE report_id = ? ORDER BY address", reportId);
    }

    public boolean sendMail(int type, String to, StringBuilder body, String from, String subject, boolean compressed) {
        // Sends through MailSender with the mail settings section, then records the mail in
        // reports whether or not it went out, with sent holding the outcome. A compressed mail is
        // kept as gzip bytes in MIME Base64 in packed with body left null; otherwise the plain
        // body is kept and packed stays null. Only the send result is returned.
        boolean sent = new MailSender(getSettings("mail")).send(to, from, subject, body);
        String packed = null;
        if (compressed) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                gz.write(body.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                log("gzip", e);
            }
            packed = Base64.getMimeEncoder().encodeToString(bytes.toByteArray());
        }
        insert("INSERT INTO reports (type, name, recipient, sender, compressed, packed, body, sent, ts) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                type, subject, to, from, compressed ? 1 : 0, packed, compressed ? null : body.toString(), sent, now());
        return sent;
    }

    public void saveReport(int storeId, Double value1, Double value2, int amount, Long time, int type) {
        // time is epoch milliseconds; a null time is stored as SQL NULL.
        exec("INSERT INTO figures (type, store_id, value1, value2, amount, ts) VALUES (?, ?, ?, ?, ?, ?)",
                type, storeId, value1, value2, amount, ts(time));
    }

    /** The collector's event figures of a store between two times (the sessions monitor's history chart). */
    public TResult findFigures(int storeId, String from, String to) {
        // from and to are texts in a form ts accepts; BETWEEN includes both ends.
        return rows("SELECT * FROM figures WHERE store_id = ? AND ts BETWEEN ? AND ? ORDER BY ts", storeId, ts(from), ts(to));
    }

    /**
     * Every reports column except packed, so loadEntries does not read the compressed bodies;
     * getReport reads them through SELECT *.
     */
    private static final String REPORT_COLUMNS = "id, type, store_id, name, recipient, sender, compressed, body, sent, value1, value2, amount, ts";

    public TResult loadEntries() {
        return rows("SELECT " + REPORT_COLUMNS + " FROM reports ORDER BY ts DESC");
    }

    /** The collector's figures of a type between two times ("Reports by date"). */
    public TResult loadRange(int type, Timestamp from, Timestamp to) {
        // The bounds are used as given; BETWEEN includes both ends, and a null bound matches no
        // row.
        return rows("SELECT * FROM figures WHERE type = ? AND ts BETWEEN ? AND ? ORDER BY ts DESC", type, from, to);
    }

    /** A kept mail (the sent-mail list's viewer). */
    public TObject getReport(int id) {
        return byId("reports", id);
    }

    /** A figure listed under "Reports by date" (its detail pane). */
    @Override
    public TObject getById(int id) {
        return byId("figures", id);
    }

    /**
     * Unlike first, gives null when no row matches or the query fails, so callers of getReport and
     * getById must test for null. table goes into the SQL text; the callers shown pass only fixed
     * names.
     */
    private TObject byId(String table, int id) {
        TResult r = rows("SELECT * FROM " + table + " WHERE id = ?", id);
        return r.isEmpty() ? null : r.first();
    }

    /** Deletes the figures that "Reports by date" lists, by the ids the text holds. */
    public void deleteAll(String ids) {
        // Any run of non-digits separates ids, so "3, 7;12" deletes 3, 7 and 12; a leading
        // separator yields an empty first piece, which is skipped. Each id is deleted by its own
        // statement.
        for (String id : ids.split("\\D+")) {
            if (!id.isEmpty()) {
                exec("DELETE FROM figures WHERE id = ?", Long.parseLong(id));
            }
        }
    }

    /**
     * The switch has no default, so a new EventType constant stops compilation until it is mapped
     * here.
     */
    private static String tableOf(EventType type) {
        return switch (type) {
            case REPORT -> "reports";
            case ACCESSLIST -> "access";
            case TAPEHEALTH -> "events";
        };
    }

    public boolean delete(EventType type, int id) {
        // true only if a row was deleted.
        return exec("DELETE FROM " + tableOf(type) + " WHERE id = ?", id) > 0;
    }

    public boolean remove(EventType type, Integer id) {
        return delete(type, id);
    }

    public void publish(EventType type, int id) {
        // Records the publication as an events row with the enum's name as type; findPublished
        // reads these back.
        exec("INSERT INTO events (type, ref_id, ts) VALUES (?, ?, ?)", type.name(), id, now());
    }

    public List<Integer> findPublished(EventType type) {
        // Each referenced id once, however often it was published.
        return rows("SELECT DISTINCT ref_id FROM events WHERE type = ?", type.name()).getColumnInts("ref_id");
    }

    public void resetCounter(int storeId, String name) {
        // Does not delete: adds a row with an empty detail and amount 0 after the earlier ones.
        saveCounter(storeId, name, "", 0);
    }

    public void saveCounter(int storeId, String name, String detail, Number amount) {
        // A null amount is stored as 0; any other Number is stored as a double.
        exec("INSERT INTO counters (store_id, name, detail, amount, ts) VALUES (?, ?, ?, ?, ?)",
                storeId, name, detail, amount == null ? 0d : amount.doubleValue(), now());
    }

    public TResult query(Object storeId, String from, String to) {
        // storeId is bound in its text form, whatever type it has.
        return rows("SELECT * FROM counters WHERE store_id = ? AND ts BETWEEN ? AND ? ORDER BY ts",
                String.valueOf(storeId), ts(from), ts(to));
    }

    /** Drops the records of one sync time, before they are saved again. */
    public void clearRecords(int storeId, LocalDateTime time) {
        exec("DELETE FROM records WHERE store_id = ? AND ts = ?", storeId, ts(time));
    }

    public void saveRecord(int storeId, Integer category, String name, Double amount, Long quantity, long time) {
        // A null category is stored as 0; time is epoch milliseconds.
        exec("INSERT INTO records (store_id, category, name, amount, quantity, ts) VALUES (?, ?, ?, ?, ?, ?)",
                storeId, category == null ? 0 : category, name, amount, quantity, ts(time));
    }

    public TResult findByCategory(int storeId, int category) {
        return rows("SELECT DISTINCT name FROM records WHERE store_id = ? AND category = ? ORDER BY name", storeId, category);
    }

    public TResult findByCategoryBetween(int storeId, int category, long from, long to) {
        return rows("SELECT * FROM records WHERE store_id = ? AND category = ? AND ts BETWEEN ? AND ? ORDER BY ts",
                storeId, category, ts(from), ts(to));
    }

    public TResult findByCategoryAndNameBetween(int storeId, int category, String name, long from, long to) {
        return rows("SELECT * FROM records WHERE store_id = ? AND category = ? AND name = ? AND ts BETWEEN ? AND ? ORDER BY ts",
                storeId, category, name, ts(from), ts(to));
    }

    public TResult findEntries(int storeId, String pattern, long from, long to) {
        // pattern goes to LIKE as given, so the caller supplies any % or _ wildcards.
        return rows("SELECT * FROM records WHERE store_id = ? AND name LIKE ? AND ts BETWEEN ? AND ? ORDER BY ts",
                storeId, pattern, ts(from), ts(to));
    }

    public void saveCategoryCount(int storeId, int type, String name, Integer amount, long time) {
        exec("INSERT INTO categories (store_id, type, name, amount, ts) VALUES (?, ?, ?, ?, ?)", storeId, type, name, amount, ts(time));
    }

    public void saveDailyTotal(int storeId, long time, TObject row) {
        // Totals and details share the daily table, told apart by kind: findAllBetween reads
        // totals, and findSeries and findByNameBetween read details.
        insertRow("daily", row, Map.of("store_id", storeId, "kind", "total", "ts", ts(time)));
    }

    public void saveDailyDetail(int storeId, long time, TObject row) {
        insertRow("daily", row, Map.of("store_id", storeId, "kind", "detail", "ts", ts(time)));
    }

    public TResult findSeries(int storeId) {
        return rows("SELECT DISTINCT name FROM daily WHERE store_id = ? AND kind = 'detail' ORDER BY name", storeId);
    }

    public TResult findAllBetween(int storeId, long from, long to) {
        return rows("SELECT * FROM daily WHERE store_id = ? AND kind = 'total' AND ts BETWEEN ? AND ? ORDER BY ts",
                storeId, ts(from), ts(to));
    }

    public TResult findByNameBetween(int storeId, String name, long from, long to) {
        return rows("SELECT * FROM daily WHERE store_id = ? AND kind = 'detail' AND name = ? AND ts BETWEEN ? AND ? ORDER BY ts",
                storeId, name, ts(from), ts(to));
    }

    public void savePendingEntry(TObject row, long time) {
        // Only ts is fixed here; every other column comes from the row through insertRow.
        insertRow("pending", row, Map.of("ts", ts(time)));
    }

    public void saveStock(int storeId, int type, String name, Double status, Double value1, Double value2, Long time) {
        exec("INSERT INTO stock (store_id, type, name, status, value1, value2, ts) VALUES (?, ?, ?, ?, ?, ?, ?)",
                storeId, type, name, status, value1, value2, ts(time));
    }

    public void saveTransaction(int storeId, int type, String name, Double status, Double value1, Double value2,
                                Double value3, Double value4, Double value5, long time) {
        // Writes into the same stock table as saveStock, also filling value3 to value5.
        exec("INSERT INTO stock (store_id, type, name, status, value1, value2, value3, value4, value5, ts)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", storeId, type, name, status, value1, value2, value3, value4, value5, ts(time));
    }

    public TResult findItems(int storeId, int type) {
        // Only the latest snapshot: rows whose ts equals the newest ts for that store and type, so
        // all rows written with one time come back together.
        return rows("SELECT * FROM stock s WHERE store_id = ? AND type = ? AND ts = "
                + "(SELECT MAX(ts) FROM stock WHERE store_id = s.store_id AND type = s.type) ORDER BY name", storeId, type);
    }

    public TResult list(int storeId, int type, long since) {
        // since is epoch milliseconds and is included.
        return rows("SELECT * FROM stock WHERE store_id = ? AND type = ? AND ts >= ? ORDER BY ts", storeId, type, ts(since));
    }

    public void saveLimit(int storeId, int item, int amount, long validUntil) {
        exec("INSERT INTO stock_limits (store_id, item, amount, valid_until) VALUES (?, ?, ?, ?)", storeId, item, amount, ts(validUntil));
    }

    public void saveBalance(int storeId, int type, Double value1, Double value2, Double value3, Double value4, long time) {
        exec("INSERT INTO balances (store_id, type, value1, value2, value3, value4, ts) VALUES (?, ?, ?, ?, ?, ?, ?)",
                storeId, type, value1, value2, value3, value4, ts(time));
    }

    public TResult findStats(int storeId, int type, String from, String to) {
        return rows("SELECT * FROM balances WHERE store_id = ? AND type = ? AND ts BETWEEN ? AND ? ORDER BY ts",
                storeId, type, ts(from), ts(to));
    }

    public void saveStatus(int storeId, int type, String text1, String text2, String text3, String text4, Long time) {
        exec("INSERT INTO status (store_id, type, text1, text2, text3, text4, ts) VALUES (?, ?, ?, ?, ?, ?, ?)",
                storeId, type, text1, text2, text3, text4, ts(time));
    }

    public TObject find(int storeId, int type) {
        // The newest status row; id DESC picks the later insert when two rows share a time. An
        // empty TObject when there is none.
        return first("SELECT * FROM status WHERE store_id = ? AND type = ? ORDER BY ts DESC, id DESC LIMIT 1", storeId, type);
    }

    public TResult findItems(Integer storeId) {
        return rows("SELECT * FROM items WHERE store_id = ? ORDER BY category, name", storeId);
    }

    public TObject findItem(int storeId, String category, String name, int page, int slot) {
        return first("SELECT * FROM items WHERE store_id = ? AND category = ? AND name = ? AND page = ? AND slot = ?",
                storeId, category, name, page, slot);
    }

    public void saveItem(int storeId, TObject item) {
        // items get store_id and the current time as fixed values; the rest comes from the item.
        insertRow("items", item, Map.of("store_id", storeId, "ts", now()));
    }

    public void removeItem(int storeId, String name) {
        // Removes every item of that name in the store, whatever its category, page or slot.
        exec("DELETE FROM items WHERE store_id = ? AND name = ?", storeId, name);
    }

    // entries: numbered values kept under an owner

    public TResult findEntries(int ownerId) {
        return rows("SELECT * FROM entries WHERE owner_id = ? ORDER BY entry_key", ownerId);
    }

    public void clearEntries(int ownerId) {
        exec("DELETE FROM entries WHERE owner_id = ?", ownerId);
    }

    public void addEntry(int ownerId, int key) {
        exec("INSERT INTO entries (owner_id, entry_key) VALUES (?, ?)", ownerId, key);
    }

    // the status filter a server's activity records are shown with, kept under the server's negative id
    private static final int STATUS_ENTRY = 2;

    public void updateStatus(long serverId, String status) {
        // For server 5 the entry goes to owner -5 under key STATUS_ENTRY; the long id is negated
        // first and then narrowed to int.
        addValue((int) -serverId, STATUS_ENTRY, status);
    }

    public String getStatus(long serverId) {
        // Scans the owner's entries for the status key; an empty string when none is stored.
        for (TObject entry : findEntries((int) -serverId)) {
            if (entry.getInt("entry_key") == STATUS_ENTRY) {
                return entry.get("text");
            }
        }
        return "";
    }

    public void addValue(int ownerId, int key, String value) {
        // Updates the text first and inserts only when the update touched no row, so one owner and
        // key keep one row. A failed update returns -1 and inserts nothing.
        if (exec("UPDATE entries SET text = ? WHERE owner_id = ? AND entry_key = ?", value, ownerId, key) == 0) {
            exec("INSERT INTO entries (owner_id, entry_key, text) VALUES (?, ?, ?)", ownerId, key, value);
        }
    }
}
