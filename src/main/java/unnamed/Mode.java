/*
 * Each constant pairs a command verb, fixed options and an optional remove verb. command builds
 * the full listing, and command(name) narrows a query listing to one name. lists tells whether a
 * command string is one of this list's listings. removeCommand builds the command that removes an
 * entry, or null where the list has none.
 */
package unnamed;

/** The lists a backup server session can read: the administrative command of each and how an entry is removed. */
public enum Mode {
    STATUS("query status", "", null),
    OPTIONS("query option", "", null),
    DATABASE("query db", "format=detailed", null),
    LOG("query log", "format=detailed", null),
    ADMINS("query admin", "format=detailed", "remove admin"),
    NODES("query node", "format=detailed", "remove node"),
    NODESSHORT("select node_name, platform_name, domain_name, locked, lastacc_time from nodes", "", "remove node"),
    NODEGROUP("query nodegroup", "format=detailed", "delete nodegroup"),
    // node groups with their members, a row per member (the groups of a node are the rows naming it)
    NODEGROUPMEMBER("select g.group_name, g.group_desc, g.chg_time, g.chg_admin, m.node_name from nodegroup g"
            + " left join nodegroupmember m on g.group_name=m.group_name", "", "delete nodegroup"),
    FILESPACES("query filespace", "format=detailed", null),
    ALLFILESPACES("query filespace", "format=detailed", "delete filespace"),
    OCCSUMVM("query occupancy", "", null),
    DEDUPSTATVM("query dedupstats", "", null),
    SERVERS("query server", "format=detailed", "delete server"),
    SERVERGROUP("query servergroup", "", "delete servergroup"),
    SCRIPTS("query script", "", "delete script"),
    LINES("query script", "format=lines", null),
    RETENTIONSET("query retset", "format=detailed", "delete retset"),
    RULEMEMBERS("query retrule", "format=detailed", "delete retrule"),
    DOMAINS("query domain", "format=detailed", "delete domain"),
    MGMTCLASSES("query mgmtclass", "format=detailed", null),
    SCHEDULES("query schedule", "format=detailed", null),
    ASSOCIATIONS("query association", "", null),
    NODESSCHEDULE("select node_name, domain_name, schedule_name, chg_time, chg_admin from associations", "",
            "delete association"),
    STGPOOLS("query stgpool", "format=detailed", "delete stgpool"),
    VOLUMES("query volume", "format=detailed", "delete volume"),
    DEVCLASSES("query devclass", "format=detailed", "delete devclass"),
    LIBRARIES("query library", "format=detailed", null),
    DRIVES("query drive", "format=detailed", null),
    PATHS("query path", "format=detailed", null),
    LIBVOLUMES("query libvolume", "format=detailed", null),
    // a directory is removed by its pool and its name
    STGPOOLDIRS("query stgpooldirectory", "format=detailed", "delete stgpooldirectory"),
    ALLCONT("query container", "format=detailed", null),
    DAMAGECONT("query container", "state=damaged format=detailed", null),
    DEDUPSTATSPOOL("query dedupstats", "", null),
    SESSIONS("query session", "format=detailed", "cancel session"),
    PROCESSES("query process", "", "cancel process"),
    BACKUPSETS("query backupset", "format=detailed", "delete backupset"),
    EVENTS("query event * *", "begindate=-1 format=detailed", null),
    ACTLOG("query actlog", "", null);

    /**
     * For query verbs the second word names the kind of entry, which NewItemDialog.kind relies on;
     * select verbs start with select.
     */
    private final String verb;
    private final String options;
    private final String remove;

    Mode(String verb, String options, String remove) {
        this.verb = verb;
        this.options = options;
        this.remove = remove;
    }

    public String command() {
        // Trimming drops the trailing space when options is empty. For example, STATUS gives
        // "query status" and NODES gives "query node format=detailed".
        return (verb + " " + options).trim();
    }

    /** A select lists all entries: the caller filters them. */
    public String command(String name) {
        // A null or blank name also falls back to the full listing.
        if (isSelect() || name == null || name.isBlank())
            return command();
        // The trimmed name goes between verb and options. For example, VOLUMES with " V1 " gives
        // "query volume V1 format=detailed".
        return (verb + " " + name.trim() + " " + options).trim();
    }

    /** Whether the command lists this list's entries: all of them, or those matching a name. */
    boolean lists(String command) {
        // A command qualifies when it equals the full listing, or, for query lists only, when it
        // starts with the verb and a space and ends with the options. For example, "query volume
        // V1 format=detailed" qualifies for VOLUMES. With empty options the end test always holds,
        // so SCRIPTS also accepts any "query script ..." command, including those of LINES.
        return command.equals(command()) || !isSelect() && command.startsWith(verb + " ") && command.endsWith(options);
    }

    public boolean isSelect() {
        return verb.startsWith("select");
    }

    public String removeCommand(String name) {
        // Returns null for lists without a remove verb; otherwise the name must not be null. For
        // example, NODES with "N1" gives "remove node N1".
        return remove == null ? null : remove + " " + name.trim();
    }
}
