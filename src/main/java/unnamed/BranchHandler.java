/*
 * Static helpers through which the entry forms read and save on the backup server chosen for this
 * UI session. Most of them look that server up again through Checks2 on each call, so use must run
 * first or the lookup throws. The exceptions are use, define, updatePool, prepare and buildUpdate.
 * Commands are built as text: a verb and kind, the entry's first value, then key=value for each
 * remaining parameter. The instance part hands a clone of one tree entry to a SyncSettingsPanel.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;


import tobject.TObject;
import tobject.TResult;

/**
 * A nested entry of a client's backup tree: opening it reads its object for the chosen backup onto the
 * history tab. The static part serves the entry editors (ItemPropertiesPage, OptionsPage2): the entries of
 * the backup server that the user's UI session chose with use().
 */
class BranchHandler {

    private final SyncSettingsPanel panel;
    private final TObject item;

    BranchHandler(SyncSettingsPanel panel, TObject item) {
        this.panel = panel;
        this.item = item;
    }

    void open() {
        // The panel gets a clone, not the object the tree entry keeps.
        panel.addArchiveItem(item.clone());
    }

    static void use(Session2 session) {
        Checks2.use(session);
    }

    private static Session2 session() throws ServiceException {
        // Throws ServiceException when this UI session has no server chosen.
        return Checks2.current();
    }

    private static List<TObject> list(TResult rows) {
        List<TObject> list = new ArrayList<>();
        // Copies the rows into a new list the caller may change.
        rows.forEach(list::add);
        return list;
    }

    static List<TObject> getItems(boolean useCache) throws ServiceException {
        return list(session().loadResult(useCache));
    }

    static TObject getItem(String name) throws ServiceException {
        return session().lookup(name);
    }

    // the entries of the current list that mention a chosen value (a node name, a value of a server option)
    static TResult parseValue(String value) throws ServiceException {
        // Nothing blank is sent: the check happens before any server call, and the value is
        // trimmed.
        if (value == null || value.isBlank())
            throw new ServiceException("", "nothing is chosen", "");
        return session().queryList(value.trim());
    }

    static List<TObject> getChildren(String name) throws ServiceException {
        return list(session().queryList(name));
    }

    static Session2.Options getConfig() throws ServiceException {
        return session().getSettings();
    }

    static TObject createItem(TObject entry) throws ServiceException {
        // Returns the same object it was given, after the define or update has run.
        save(entry);
        return entry;
    }

    static void saveItem(TObject entry) throws ServiceException {
        // Sends "update" plus the kind, the entry's first value and its parameters. For example, a
        // node entry gives "update node <its name> contact=<quoted value>".
        session().ask(command("update " + NewItemDialog.kind(session()), entry));
    }

    // ---- the entry forms of a server's lists (SettingsPage2, SettingsTabs, TabbedSettingsPage2)

    // keys of a form's object that name where it comes from, not a parameter of the server's command
    private static final List<String> NOT_PARAMETERS = List.of("SERVER", "ID", "MODE", "KIND", "COMMAND", "NAME");

    static String define(Session2 session, TObject entry) {
        String kind = NewItemDialog.kind(session);
        // Admins and nodes are registered and every other kind is defined. For example, kind
        // devclass gives "define devclass <name> ...".
        return command((kind.equals("admin") || kind.equals("node") ? "register " : "define ") + kind, entry);
    }

    // the verb and kind, the entry's name (its first value) and key=value per other value
    private static String command(String verb, TObject entry) {
        StringBuilder command = new StringBuilder(verb);
        boolean first = true;
        // The first value is always appended as the name, even if its key is one of
        // NOT_PARAMETERS. Later values are skipped when empty or when their key is listed.
        for (var e : entry) {
            String value = e.getValue().stringValue.trim();
            if (first)
                command.append(' ').append(value);
            else if (!value.isEmpty() && !NOT_PARAMETERS.contains(e.getKey()))
                command.append(' ').append(e.getKey().toLowerCase().replaceAll("[^a-z0-9]", "")).append('=')
                        .append(QueryDialog.quote(value));
            first = false;
        }
        return command.toString();
    }

    // the pool's settings form (SettingsPage2, opened on a pool from its directory list) changes the pool itself
    static TResult updatePool(Session2 session, TObject entry) throws ServiceException {
        // Runs on the session it is given, not on the current one.
        return session.ask(command("update stgpool", entry));
    }

    static TResult save(TObject entry) throws ServiceException {
        return session().saveEntry(entry);
    }

    static TResult store(TObject entry) throws ServiceException {
        return save(entry);
    }

    // the server's list is read afresh after a form saved an entry
    static void refresh(TObject entry) throws ServiceException {
        // The entry itself is unused; the current mode's list is read again.
        session().refresh(session().getMode());
    }

    static void open(String name, boolean fresh) throws ServiceException {
        if (fresh)
            session().refresh(session().getMode());
        // The server's list is refreshed first when fresh is set, so the request sees current data
        // before its answer is shown.
        shop.Widgets.showInfo(session().request(session().getMode().command(name)));
    }

    static boolean isEnabled(String option) {
        try {
            // A missing server turns into false, so callers need no try block.
            return session().isEnabled(option);
        } catch (ServiceException e) {
            return false;
        }
    }

    static boolean hasFeature(String option) {
        return isEnabled(option);
    }

    // ---- the create and edit forms of a server's objects (DatabaseForm, FilterEditor, SearchCriteriaEditor,
    // RowSourcePanel, ShopSettingsPage): the domains, their nodes and schedules, and saving what a form made

    static TResult loadList() throws ServiceException {
        return session().findResult(Mode.LIBRARIES.command());
    }

    static TResult getFields() throws ServiceException {
        return session().findResult(Mode.DOMAINS.command());
    }

    static TResult listEntries() throws ServiceException {
        return getFields();
    }

    static TResult loadAll() throws ServiceException {
        return getFields();
    }

    static TResult getChoices(String domain) throws ServiceException {
        // The domain is trimmed. For example, " STANDARD " gives "query schedule STANDARD *
        // format=detailed".
        return session().findResult("query schedule " + domain.trim() + " * format=detailed");
    }

    static TResult listItems(String domain) throws ServiceException {
        return getChoices(domain);
    }

    static TResult loadBySource(String domain) throws ServiceException {
        return session().findResult("query node * domain=" + domain.trim() + " format=detailed");
    }

    static TResult fetchValues() throws ServiceException {
        return session().findResult("query cloptset");
    }

    static TObject submit(TObject entry) throws ServiceException {
        // Stores the save's joined messages under MESSAGES and returns the same entry. The entry
        // must carry COMMAND or KIND, or Checks2 throws.
        return entry.put("MESSAGES", Checks2.save(entry).joinMessages());
    }

    static TResult convert(TObject entry) throws ServiceException {
        return Checks2.save(entry);
    }

    static TResult store(TObject entry, TObject changes) throws ServiceException {
        // The command comes from entry and the parameters from changes alone.
        return Checks2.save(entry, changes);
    }

    static boolean isSet(String option) {
        return isEnabled(option);
    }

    static String prepare(TObject settings) {
        return BaseSettingsPage.defineCommand(settings);
    }

    /** The command a definition form made: COMMAND, NAME and its PARAM.name values. */
    static String buildUpdate(TObject definition) {
        return QueryDialog.command(definition.get("COMMAND"), definition.get("NAME"), definition);
    }
}
