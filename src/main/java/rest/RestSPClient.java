/*
 * Wraps a backup client's REST endpoints for file spaces, backup versions, restores and restore
 * tasks. The constructor sets the base URL and TLS context through connectTo. Every later call
 * goes through send, which uses the shared headers. initSession must run first, because it puts
 * the bearer token into those headers. Each public method returns the parsed reply of its one
 * request.
 */
package rest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import tobject.TObject;
import tobject.TResult;

/** Client of the backup client's REST service; certificates are checked against the JVM's trust store. */
public class RestSPClient extends TRestClient {
    private static final String LOGIN = "/api/v1/login";
    private static final String FILESPACES = "/api/v1/filespaces?type=";
    private static final String BACKUP_OBJECTS = "/api/v1/backup/objects";
    private static final String RESTORE = "/api/v1/restore";
    private static final String TASKS = "/api/v1/tasks/";

    private final String server;
    private final String user;
    private final String password;

    public RestSPClient(String address, String server, String user, String password)
            throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source select the JVM defaults.
        ssl.init(null, null, null);
        String url = address.trim();
        connectTo(url.startsWith("http://") || url.startsWith("https://") ? url : "https://" + url, ssl);
        this.server = server;
        this.user = user;
        this.password = password;
    }

    public boolean initSession() {
        // Drops any earlier token so the log-in request is not sent with a stale one. After a
        // failed log-in, no token remains.
        headers.remove("Authorization");
        Map<String, String> body = new LinkedHashMap<>();
        body.put("server", server);
        body.put("user", user);
        body.put("password", password);
        TObject reply = send("POST", LOGIN, body);
        // Fails when the request did not succeed or the reply carries no token, leaving the client
        // unauthenticated.
        if (!isOk() || reply.isEmptyValue("token"))
            return false;
        headers.put("Authorization", "Bearer " + reply.get("token"));
        return true;
    }

    private TObject fileSpaces(String type) {
        // Encoding keeps the type a single query value even if it contains "&" or spaces.
        return send("GET", FILESPACES + URLEncoder.encode(type, StandardCharsets.UTF_8), null);
    }

    public TObject getFSLocal() {
        return fileSpaces("local");
    }

    public TObject getFSBackup() {
        return fileSpaces("backup");
    }

    public TObject getFSArchive() {
        return fileSpaces("archive");
    }

    /** The backup versions of an object (the item names its file space, path and chosen backup). */
    public TObject getBackupObject(TObject item) {
        return send("POST", BACKUP_OBJECTS, toMap(item));
    }

    /** Starts restoring the objects; replace: overwrite existing files; date: the versions of that day, null for the latest. */
    public TObject startRestore(boolean replace, LocalDate date, TResult objects) {
        List<Map<String, String>> list = new ArrayList<>();
        // Each result row becomes its own map in the request's object list.
        objects.forEach(row -> list.add(toMap(row)));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("replace", replace);
        // Leaving out the date asks for the latest versions.
        if (date != null)
            body.put("date", date.toString());
        body.put("objects", list);
        return send("POST", RESTORE, body);
    }

    /** The restore tasks that the client runs or ran. */
    public TObject getTasks() {
        return send("GET", TASKS, null);
    }

    public TObject deleteTask(String id) {
        // Encoding keeps the id a single path segment, so "a/b" is sent as "a%2Fb".
        return send("DELETE", TASKS + URLEncoder.encode(id, StandardCharsets.UTF_8), null);
    }
}
