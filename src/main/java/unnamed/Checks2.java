/*
 * Keeps the backup server of each UI session as a session attribute and turns edited objects into
 * server commands. use stores the server, current reads it back and throws when none is set, and
 * every query and save goes through current. A save takes its command from COMMAND, or builds it
 * from a verb, KIND and NAME. run then puts the values that some commands take by position after
 * the command and appends the rest as key=value parameters.
 */
package unnamed;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.rap.rwt.RWT;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;

/**
 * The backup server the user works on in this browser session (the server of the tab selected or used last). An
 * edited object names its command (COMMAND, or KIND and NAME as the opener set them); its other keys are parameters.
 */
final class Checks2 {
    private static final String SESSION_KEY = Checks2.class.getName();
    // keys of an edited object that are no command parameters
    private static final Set<String> META = Set.of(Session2.ID, Session2.NAME, "SERVER", "MODE", "KIND", "COMMAND");

    private Checks2() {
    }

    static void use(Session2 session) {
        // The attribute lives in the RWT UI session, so each browser session keeps its own server.
        RWT.getUISession().setAttribute(SESSION_KEY, session);
    }

    static Session2 current() {
        Object session = RWT.getUISession().getAttribute(SESSION_KEY);
        if (session == null)
            throw new ServiceException("", "no backup server is open", "");
        return (Session2) session;
    }

    static TResult listAll() {
        return current().findResult(Mode.DOMAINS.command());
    }

    static TResult listSources() {
        return listAll();
    }

    static TResult listEntries() {
        return listAll();
    }

    static TResult forSource(String domain) {
        return current().findResult("query node * domain=" + domain.trim() + " format=detailed");
    }

    static TResult listFields(String domain) {
        return forSource(domain);
    }

    static TResult query(String domain) {
        return current().findResult("query schedule " + domain.trim() + " * format=detailed");
    }

    /** The policy domains. */
    static TResult loadItems(boolean useCache) {
        return current().loadPrimaryRows(useCache);
    }

    static TResult getOwners() {
        return current().findResult(Mode.MGMTCLASSES.command());
    }

    static TResult getTypes() {
        return current().findResult(Mode.DEVCLASSES.command());
    }

    static TResult getItems(String devclass) {
        return current().findResult("query volume devclass=" + devclass.trim() + " format=detailed");
    }

    static LocalDateTime now(boolean utc) {
        // UTC time keeps full precision; local time is cut to the whole minute.
        return utc ? LocalDateTime.now(ZoneOffset.UTC) : LocalDateTime.now().withSecond(0).withNano(0);
    }

    static TResult parseEntries(String text) {
        TResult rows = new TResult();
        // Entries are split on semicolons and newlines. A key ends at the first '=' when that is
        // not at position 0, and otherwise at the first ':'. For example, "a:b=c" gives KEY "A:B"
        // and VALUE "c". An entry with neither separator, or starting with '=' and holding no ':',
        // is skipped.
        for (String entry : (text == null ? "" : text).split("[;\\n]")) {
            int at = entry.indexOf('=') > 0 ? entry.indexOf('=') : entry.indexOf(':');
            if (at > 0)
                rows.add(new TObject().put("KEY", entry.substring(0, at).trim().toUpperCase())
                        .put("VALUE", entry.substring(at + 1).trim()));
        }
        return rows;
    }

    static TResult save(TObject object) {
        // The object supplies both the define command and its parameters.
        return run(command(object, "define"), object);
    }

    static TResult save(TObject settings, TObject changes) {
        return run(command(settings, "update"), changes);
    }

    static TObject store(TObject object) {
        save(object);
        return object;
    }

    static TResult process(TObject object) {
        return run(command(object, "export"), object);
    }

    // the target server is one of the object's parameters
    static TResult processWithKey(TObject object) {
        return process(object);
    }

    static TResult checkVariant2(TObject changes) {
        return update(changes);
    }

    static TResult checkVariant3(TObject changes) {
        return update(changes);
    }

    static TResult checkVariant4(TObject changes) {
        return update(changes);
    }

    static TResult checkVariant5(TObject changes) {
        return update(changes);
    }

    static TResult checkVariant6(TObject changes) {
        return update(changes);
    }

    static TResult checkVariant7(TObject changes) {
        return update(changes);
    }

    static TResult checkVariant8(TObject changes) {
        return update(changes);
    }

    private static TResult update(TObject changes) {
        return run(command(changes, "update"), changes);
    }

    static String formatLeftState(TObject lists) {
        return "Not selected: " + summary(lists);
    }

    static String formatRightState(TObject lists) {
        // The save happens before the text is built, so a refusal throws and no "Saved" text is
        // returned.
        BranchHandler.saveItem(lists);
        return "Saved: " + summary(lists);
    }

    private static String summary(TObject lists) {
        ArrayList<String> parts = new ArrayList<>();
        for (Map.Entry<String, Value> e : lists)
            if (!META.contains(e.getKey()))
                parts.add(e.getKey().toLowerCase() + " "
                        + (e.getValue().stringValue.isEmpty() ? "all" : e.getValue().stringValue));
        return String.join("; ", parts);
    }

    /** Names an editor's command and opens it; the result of its save is shown by the editor. */
    static int open(shop.ItemEditor editor, String command) {
        // COMMAND is set before the editor opens, so command() finds it when the editor saves.
        editor.defaultObject.put("COMMAND", command);
        return editor.open();
    }

    private static String command(TObject object, String verb) {
        if (!object.isEmptyValue("COMMAND"))
            return object.get("COMMAND");
        // With neither COMMAND nor KIND there is no command to run, so nothing is sent.
        if (object.isEmptyValue("KIND"))
            throw new ServiceException("", "the editor does not name what it saves", "");
        // For example, verb define, KIND "Node" and NAME N1 give "define node N1".
        return (verb + " " + object.get("KIND").toLowerCase() + " " + object.get(Session2.NAME)).trim();
    }

    static TObject toSettings(TObject form) {
        TObject settings = new TObject();
        // Keeps only non-meta keys with non-blank values, trimmed.
        for (Map.Entry<String, Value> e : form)
            if (!META.contains(e.getKey()) && !e.getValue().stringValue.trim().isEmpty())
                settings.put(e.getKey(), e.getValue().stringValue.trim());
        return settings;
    }

    static boolean isEnabled(String option) {
        Object session = RWT.getUISession().getAttribute(SESSION_KEY);
        // Unlike current, a missing server gives false instead of throwing.
        return session != null && ((Session2) session).isEnabled(option);
    }

    // the names these commands take by position, in their order (as Context.addShare and attach build them)
    private static final Map<String, List<String>> NAMES = Map.of(
            "define association", List.of("POLICY_DOMAIN_NAME", "SCHEDULE_NAME", "NODE_NAME"),
            "define nodegroupmember", List.of("NODE_GROUP_NAME", "NODE_NAME"),
            "define clientaction", List.of("NODE_NAME"),
            "export node", List.of("NODE_NAME"),
            "update node", List.of("NODE_NAME"));

    static TResult run(String command, TObject values) {
        // Keys are removed from a clone, so the caller's object keeps all its values.
        TObject rest = values.clone();
        StringBuilder line = new StringBuilder(command);
        // Positional names apply only when the whole command matches exactly. Each key is removed
        // even when empty, so it never also appears as key=value. For example, "define
        // association" with STANDARD, DAILY and N1 sends those three in that order, each through
        // NodeDialog.arg.
        for (String key : NAMES.getOrDefault(command, List.of())) {
            if (!rest.isEmptyValue(key))
                line.append(' ').append(NodeDialog.arg(rest.get(key)));
            rest.remove(key);
        }
        return current().findResult(line + parameters(rest));
    }

    static String parameters(TObject values) {
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, Value> e : values) {
            String value = e.getValue().stringValue.trim();
            if (META.contains(e.getKey()) || value.isEmpty())
                continue;
            // Keys are lowercased with underscores removed, so MAX_SCRATCH becomes maxscratch. A
            // value containing a space loses its own quotes and is wrapped in new ones. For
            // example, my "big" set becomes "my big set".
            line.append(' ').append(e.getKey().toLowerCase().replace("_", "")).append('=')
                    .append(value.contains(" ") ? "\"" + value.replace("\"", "") + "\"" : value);
        }
        return line.toString();
    }
}
