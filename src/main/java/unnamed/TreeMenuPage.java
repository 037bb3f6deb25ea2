/*
 * Keeps a registry of views, each a group, a label and a factory, filled once in a static block.
 * One view at a time is shown in the content area beside a tree. show() disposes what the content
 * area holds, points the active session back at the tab's own and runs the view's factory into the
 * emptied area. It then lays out the area and selects the view in the tree. open() and refresh()
 * rebuild the current view, with new options or with none.
 */
package unnamed;

import java.util.LinkedHashMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import tobject.TObject;

/** Navigation of a server's tab: a tree of its views on the left, the page of the selected view on the right. */
public class TreeMenuPage {

    // builds the page of a view into the content area; args are the options of TreeMenuPage.open (empty otherwise)
    @FunctionalInterface
    interface PageFactory {
        /**
         * Any exception a factory throws, checked or not, reaches show(). show() reports it in an
         * error dialog titled with the view's label, and the content area keeps whatever the
         * factory built before it failed.
         */
        void create(TreeMenuPage menu, Composite parent, TObject args) throws Exception;
    }

    /**
     * group and label are kept for the tree panel. show() reads label only as the title of its
     * error dialog, and calls factory.
     */
    record View(String group, String label, PageFactory factory) {
    }

    // the views in tree order, keyed by the names the pages use (Mode, SettingKeys, EventType constants):
    // a new view is one line here
    static final LinkedHashMap<String, View> VIEWS = new LinkedHashMap<>();

    static {
        // This first entry is the view the constructor opens. Entries keep the order they are
        // added in, the LinkedHashMap's insertion order, whatever their group.
        add("SUMMARY", "Server", "Overview", (menu, parent, args) -> new SummaryPage(menu).createControls(parent));
        add("STATUS", "Server", "Status report", (menu, parent, args) -> new ReportPanel(new AppContext6(menu)).createTab(parent));
        add("EVENTSUMMARY", "Server", "All servers", (menu, parent, args) -> new SummaryTab().addTab(parent));
        add("NODESSHORT", "Clients", "Client nodes", (menu, parent, args) -> new FormModel(menu.session).open(parent));
        add("NODEGROUP", "Clients", "Node groups", (menu, parent, args) -> new NodeView(menu.session).open(parent));
        add("ALLFILESPACES", "Clients", "File spaces", (menu, parent, args) -> new SettingsContext(menu.session).open(parent));
        // The tab session's mode is set to NODESSHORT before OptionsPage is constructed, so it is
        // in place while the tabs are created.
        add("OCCUPANCY", "Clients", "Occupancy", (menu, parent, args) -> {
            menu.session.setMode(Mode.NODESSHORT);
            new OptionsPage(menu.session).createTabs(parent);
        });
        add("NODESSCHEDULE", "Schedules", "Client schedules", (menu, parent, args) -> new ScheduleHost(menu.session).open(parent));
        add("EVENTS", "Schedules", "Events", (menu, parent, args) -> new ControlSet(menu.session).open(parent));
        add("EVENTHISTORY", "Schedules", "Event history", (menu, parent, args) -> new ObjectPropertiesPage2(menu.session).open(parent));
        add("EVENTTABS", "Schedules", "Events by schedule type", (menu, parent, args) -> new PageQueryTabs(menu.session).open(parent));
        // Only a button is built into the content area, and each click constructs and opens a new
        // TabbedFormPage.
        add("REPORTFORM", "Server", "Report definitions", (menu, parent, args) -> shop.Widgets.createButton(parent,
                "New report definition...").addListener(org.eclipse.swt.SWT.Selection, e -> new TabbedFormPage().open()));
        // The view's options are passed to the page. They are empty unless the view was rebuilt
        // through open().
        add("VOLUMES", "Storage", "Volumes", (menu, parent, args) -> new AppContext(menu).showVolumes(parent, args));
        add("ALLCONT", "Storage", "Container pools", (menu, parent, args) -> new ReportHolder(menu).createTabs(parent, args));
        add("DEDUPSTATSPOOL", "Storage", "Deduplication", (menu, parent, args) -> new FormHost(menu).createPage(parent, args));
        add("LIBRARIES", "Libraries", "Libraries", (menu, parent, args) -> new AppContext2(menu).createTabs(parent));
        // The mode is set to LIBRARIES first, and the view's options are passed on to the tabs.
        add("DRIVES", "Libraries", "Drives and paths", (menu, parent, args) -> {
            menu.session.setMode(Mode.LIBRARIES);
            new TabbedSettingsPage(menu, args).buildTabs(parent);
        });
        add("LIBVOLUMES", "Libraries", "Library volumes", (menu, parent, args) -> new ScanContext(menu).createPage(parent));
        add("TAPEHEALTH", "Libraries", "Tape health", (menu, parent, args) -> new ScreenContext(menu).createPage(parent));
        // The mode is set and then choosePool picks the pool. The directory table is built only
        // for a non-empty pool, and otherwise the emptied area stays blank.
        add("STGPOOLDIRS", "Storage", "Pool directories", (menu, parent, args) -> {
            menu.session.setMode(Mode.STGPOOLDIRS);
            TObject pool = ReportHolder.choosePool(menu, parent, args);
            if (!pool.isEmpty())
                new ItemListView(new AppContext2(menu), parent, new String[] {"STORAGE_POOL_NAME|Pool|120",
                        "DIRECTORY|Directory|260", "ACCESS|Access|90", "FREE_SPACE_MB|Free (MB)|100|R",
                        "TOTAL_SPACE_MB|Total (MB)|100|R", "FILE_SYSTEM|File system|140"}, pool);
        });
        // Each column spec reads key|label|width, and count, size and number columns add a fourth
        // part, R.
        add("SERVERS", "Administration", "Server definitions", (menu, parent, args) -> new ServerDetailsPage(
                new PageContext(menu), parent, new String[] {"SERVER_NAME|Server|140", "COMM_METHOD|Method|70",
                "HIGH_LEVEL_ADDRESS|Address|150", "LOW_LEVEL_ADDRESS|Port|60|R", "DESCRIPTION|Description|220",
                "LAST_ACCESS_DATE_TIME|Last access|140", "LOCKED|Locked|60"}));
        add("SERVERGROUP", "Administration", "Server groups", (menu, parent, args) -> new ServerGroupPanel(
                new ServerContext(menu), parent, new String[] {"SERVER_GROUP|Group|140", "MEMBERS|Members|260",
                "DESCRIPTION|Description|220", "MANAGING_PROFILE|Profile|120"}));
        add("SCRIPTS", "Administration", "Scripts", (menu, parent, args) -> new ScriptsPanel(new PanelContext(menu),
                parent, new String[] {"NAME|Script|160", "DESCRIPTION|Description|320", "MANAGING_PROFILE|Profile|120"}));
        // The second array given to ChoiceList.create repeats the keys of the first, in the same
        // order.
        add("ADMINS", "Administration", "Administrators", (menu, parent, args) -> new ObjectEditorPanel(
                new SessionHolder(menu), parent, shop.ChoiceList.create(new String[] {
                        "ADMINISTRATOR_NAME|Administrator|140", "LOCKED|Locked|60", "LAST_ACCESS_DATE_TIME|Last access|140",
                        "CONTACT|Contact|160", "EMAIL_ADDRESS|E-mail|160", "SYSTEM_PRIVILEGE|System|70",
                        "POLICY_PRIVILEGE|Policy|90", "STORAGE_PRIVILEGE|Storage|90", "OPERATOR_PRIVILEGE|Operator|70"},
                        new String[] {"ADMINISTRATOR_NAME", "LOCKED", "LAST_ACCESS_DATE_TIME", "CONTACT", "EMAIL_ADDRESS",
                                "SYSTEM_PRIVILEGE", "POLICY_PRIVILEGE", "STORAGE_PRIVILEGE", "OPERATOR_PRIVILEGE"})));
        add("NODESETTINGS", "Administration", "Node settings", (menu, parent, args) -> Cipher5.createPage(menu, parent));
        add("MANAGEDHOSTS", "Administration", "Managed hosts", (menu, parent, args) -> new ItemListPanel(menu, parent));
        // Retention views are built on a new AppContext4 over the menu, each view with its own
        // instance.
        add("RETENTIONSET", "Retention", "Retention sets", (menu, parent, args) -> new RetentionTab(new AppContext4(menu),
                parent, new String[] {"RETENTION_SET_ID|Id|70|R", "RETENTION_SET_NAME|Name|160", "NODE_NAME|Node|120",
                "POINT_IN_TIME_DATE|Point in time|140", "EXPIRATION_DATE|Expires|140", "RETENTION_PERIOD|Retention|90",
                "RETENTION_RULE_NAME|Rule|120", "DESCRIPTION|Description|200"}));
        add("RULEMEMBERS", "Retention", "Retention rules", (menu, parent, args) -> new RuleMembersTab(new AppContext4(menu),
                parent, new String[] {"RETENTION_RULE_NAME|Rule|140", "ACTIVE|Active|60", "RETENTION_PERIOD|Retention|90",
                "START_DATE_TIME|Start|140", "FREQUENCY|Frequency|90", "DESCRIPTION|Description|220"}));
        add("SUMMARYEXPORT", "Export", "Activity records", (menu, parent, args) -> new DialogModel(menu).create(parent));
        add("FILESEARCH", "Export", "File search and restore", (menu, parent, args) -> new SearchResultTab(menu, parent));
        // The mode is set to NODES before SummaryTabs is built, and the same pattern follows for
        // FILESPACES.
        add("NODES", "Server", "Summary tabs", (menu, parent, args) -> {
            menu.session.setMode(Mode.NODES);
            new SummaryTabs(menu.session).createTabs(parent);
        });
        add("ACTLOG", "Server", "Activity log", (menu, parent, args) -> new ReportModel(menu.session).createPage(parent));
        add("FILESPACES", "Clients", "File spaces", (menu, parent, args) -> {
            menu.session.setMode(Mode.FILESPACES);
            new ReportHost(menu.session).createContents(parent);
        });
        // The view starts from the server record and lays the options over it, so an option
        // replaces a field of the same name. The restore tabs are built only after the login ends
        // with OK and yields a client.
        add("CLIENTRESTORE", "Clients", "Restore from a client", (menu, parent, args) -> {
            TObject properties = menu.session.getServerRecord();
            args.forEach((key, value) -> properties.put(key, value.stringValue));
            LoginDialog login = new LoginDialog(new AppContext(menu.session, properties));
            if (login.open() == org.eclipse.jface.window.Window.OK && login.restClient != null) {
                new SyncSettingsPanel(login.restClient).createTabs(parent);
            }
        });
        // The options become the page's record. The empty object that show() and refresh() pass is
        // treated by StatsReportState as no record.
        add("OCCSUMVM", "Statistics", "Storage statistics", (menu, parent, args) ->
                new StatsReportState(menu.session, args).createPage(parent));
        add("CHARTS", "Statistics", "History charts", (menu, parent, args) -> new ReportTabs().addTab(parent));
        // forms that create the server's objects; an object's edit forms open from its list (device classes on the
        // device class list, schedules on a schedule's tab, nodes on the client node list). No view lists storage
        // rules, object filters or the server's tables, so their forms open on the view's (empty) options
        add("BACKUPSETS", "Clients", "Backup sets", (menu, parent, args) -> new ShopContext(menu).createPage(parent));
        // Editor views build their forms without the content parent, so the area show() just
        // emptied stays empty.
        add("SCHEDULEDEFINE", "Editors", "New schedule", (menu, parent, args) -> new ShopSettingsPage(menu.session).open());
        // Context is built from the server record, and the view's options reach the panel.
        add("STGRULEEDIT", "Editors", "Storage rule", (menu, parent, args) ->
                new ShopOptionsPanel(new Context(menu.session.getServerRecord()), args).open());
        // show() has already called use(session), so Checks2 is pointed at the tab session before
        // these Checks2.open calls run.
        add("CLIENTACTION", "Editors", "Client action", (menu, parent, args) ->
                Checks2.open(new SettingsForm2(menu.session), "define clientaction"));
        add("NODEGROUPMEMBER", "Editors", "Node group members", (menu, parent, args) ->
                Checks2.open(new RowSourcePanel(menu.session), "define nodegroupmember"));
        add("EXPORTNODE", "Editors", "Export nodes", (menu, parent, args) ->
                Checks2.open(new ExportOptionsPage(menu.session), "export node"));
        add("OBJECTFILTER", "Editors", "Object filter", (menu, parent, args) -> new TabbedSettingsPage3(menu.session, args).open());
        add("TABLEENTRY", "Editors", "Table entry", (menu, parent, args) -> new EntryEditorDialog(menu.session, args).open());
        add("TABLEFIELD", "Editors", "Table field", (menu, parent, args) -> new FieldEditorDialog(menu.session, args).open());
        // server lists whose pages filter, colour and count their rows
        add("SESSIONS", "Server", "Sessions", (menu, parent, args) -> new FilterPanel(new PanelState(menu), parent,
                new String[] {"SESS_NUMBER|Session|70|R", "COMM_METHOD|Method|70", "SESS_STATE|State|70",
                "WAIT_TIME|Wait|70|R", "BYTES_SENT|Sent|90|R", "BYTES_RECVD|Received|90|R", "SESS_TYPE|Type|70",
                "PLATFORM|Platform|90", "CLIENT_NAME|Client|140"}, java.util.EnumSet.of(shop.ConfigFlag.T_CFG)));
        // This view's column keys are lower case, unlike the other views.
        add("COMMANDS", "Server", "Commands run", (menu, parent, args) -> new SettingsPage4(new SettingsView(menu), parent,
                new String[] {"id|Id|60|R", "server_id|Server|60|R", "command|Command|320", "data_dir|Data folder|160",
                "started|Started|140", "finished|Finished|140"}, java.util.EnumSet.noneOf(shop.ConfigFlag.class)));
        add("ACTLOGSEARCH", "Server", "Activity log search", (menu, parent, args) -> new RecordEditorPage(
                new QueryContext(menu, args), parent, new String[] {"DATE_TIME|Date/Time|150", "MESSAGE|Message|700"},
                java.util.EnumSet.of(shop.ConfigFlag.T_CFG)));
        // The columns come from SettingsForm.COLUMNS through the ChoiceList named activityrecords.
        // The server record and the options go to the page as well.
        add("ACTIVITYRECORDS", "Server", "Activity records of the last hours", (menu, parent, args) -> new SettingsPage7(
                new SettingsForm(menu), parent, shop.ChoiceList.getOrCreateByName("activityrecords",
                SettingsForm.COLUMNS), menu.session.getServerRecord(), args));
        // The host is built first, and host.page is assigned only after the page's constructor
        // returns, so that constructor sees host.page as null.
        add("OPTIONS", "Server", "Server options", (menu, parent, args) -> {
            TableHost host = new TableHost(menu);
            host.page = new TableEditorPage(host, parent, new String[] {"SERVER_OPTION|Option|220",
                    "OPTION_SETTING|Setting|320", "EDIT|Change|70"}, java.util.EnumSet.noneOf(shop.ConfigFlag.class));
        });
        add("STGPOOLS", "Storage", "Storage pools", (menu, parent, args) -> new QueryPage2(new QueryState(menu), parent,
                new String[] {"STORAGE_POOL_NAME|Pool|140", "STORAGE_POOL_TYPE|Type|90", "DEVICE_CLASS_NAME|Device class|120",
                "ESTIMATED_CAPACITY|Capacity|110|R", "PCT_UTIL|Util %|70|R", "PCT_MIGR|Migr %|70|R",
                "NEXT_STORAGE_POOL|Next pool|120", "ACCESS|Access|80", "DESCRIPTION|Description|200"}));
        add("OCCUPANCYTABLE", "Storage", "Occupancy by pool", (menu, parent, args) -> new ResultPanel2(new PageState(menu),
                parent, new String[] {"NODE_NAME|Node|140", "TYPE|Type|60", "FILESPACE_NAME|File space|200",
                "STGPOOL_NAME|Pool|120", "NUM_FILES|Files|100|R", "PHYSICAL_MB|Physical MB|110|R",
                "LOGICAL_MB|Logical MB|110|R", "REPORTING_MB|Reporting MB|110|R"}, java.util.EnumSet.of(shop.ConfigFlag.T_CFG)));
        add("EVENTSTATES", "Schedules", "Events of the last day", (menu, parent, args) -> new SearchPanel(new FormState(menu),
                parent, new String[] {"NODE_NAME|Node|140", "DOMAIN_NAME|Domain|110", "SCHEDULE_NAME|Schedule|140",
                "SCHEDULED_START|Scheduled|140", "ACTUAL_START|Started|140", "COMPLETED|Completed|140",
                "STATE|State|80", "STATUS|Status|90", "RESULT|Result|60|R", "REASON|Reason|200"}));
        // SearchContext is built without the menu, so this tab's session is not passed to it, and
        // the page starts from a new empty result. ALLNODES below is built the same way.
        add("NODESEARCH", "Clients", "Nodes on all servers", (menu, parent, args) -> new SearchResultTab2(new SearchContext(),
                parent, new String[] {"SERVER_NAME|Server|120", "NODE_NAME|Node|140", "PLATFORM|Platform|100",
                "POLICY_DOMAIN_NAME|Domain|110", "DAYS_SINCE_LAST_ACCESS|Days since access|90|R", "LOCKED|Locked|60",
                "CONTACT|Contact|140"}, java.util.EnumSet.of(shop.ConfigFlag.T_CFG), new tobject.TResult()));
        add("ALLNODES", "Clients", "Nodes and file spaces of all servers", (menu, parent, args) -> new ResultsView(
                new ViewModel(), parent, new String[] {"SERVER_NAME|Server|120", "NODE_NAME|Node|140",
                "PLATFORM|Platform|100", "POLICY_DOMAIN_NAME|Domain|110", "LAST_ACCESS_DATE_TIME|Last access|140",
                "LOCKED|Locked|60", "CONTACT|Contact|140", "EMAIL_ADDRESS|E-mail|160"},
                java.util.EnumSet.of(shop.ConfigFlag.T_CFG), new tobject.TResult()));
        // A dialog is launched and nothing is built into parent.
        add("OPTIONLIST", "Server", "All server options", (menu, parent, args) ->
                new OptionsDialog(new SettingsForm(menu), "*", false).launch());
        add("ADMINSCHEDULES", "Schedules", "Administrative schedules", (menu, parent, args) -> new SummaryPanel(
                new ReportContext(menu), parent, new String[] {"SCHEDULE_NAME|Schedule|140", "ACTIVE|Active|60",
                "START_DATE_TIME|Start|140", "DURATION|Duration|80", "PERIOD|Period|80", "COMMAND|Command|300",
                "DESCRIPTION|Description|200", "LAST_UPDATE_DATE_TIME|Updated|140"},
                java.util.EnumSet.of(shop.ConfigFlag.NO_DETAILS)));
        // StyleContext is built as the first argument, so its setMode(PROCESSES) runs before the
        // StylePage constructor.
        add("PROCESSES", "Server", "Processes", (menu, parent, args) -> new StylePage(new StyleContext(menu), parent,
                new String[] {"PROCESS_NUMBER|Process|70|R", "PROCESS_DESCRIPTION|Description|200",
                "JOB_ID|Job|60|R", "PROCESS_STATUS|Status|520"}));
        // The query covers the 24 hours before the server's current timestamp, and the column keys
        // name its selected fields in upper case.
        add("ACTIVITY", "Server", "Activity of the last day", (menu, parent, args) -> new Workspace(menu,
                "select start_time, end_time, activity, entity, number, successful, bytes from summary"
                + " where start_time>current_timestamp-24 hours").createPage(parent, new String[] {"START_TIME|Start|140",
                "END_TIME|End|140", "ACTIVITY|Activity|120", "ENTITY|Entity|140", "NUMBER|Number|70|R",
                "SUCCESSFUL|Successful|70", "BYTES|Bytes|110|R"}));
        add("NODEMANAGER", "Clients", "Node registration", (menu, parent, args) -> new NavigationPage(
                new ManagerHost(menu), parent, new String[] {"NODE_NAME|Node|160", "PLATFORM_NAME|Platform|120",
                "DOMAIN_NAME|Domain|120", "LOCKED|Locked|60", "LASTACC_TIME|Last access|140"}));
        // PageState is given the session and the MGMTCLASSES mode directly, and the second array
        // repeats the column keys in order.
        add("MGMTCLASSES", "Clients", "Management classes", (menu, parent, args) -> new DetailPanel(
                new PageState(menu.session, Mode.MGMTCLASSES), parent, shop.ChoiceList.create(new String[] {
                        "POLICY_DOMAIN_NAME|Domain|120", "POLICY_SET_NAME|Policy set|100", "MGMT_CLASS_NAME|Class|120",
                        "DEFAULT_MGMT_CLASS|Default|60", "DESCRIPTION|Description|240",
                        "LAST_UPDATE_DATE_TIME|Updated|140"}, new String[] {"POLICY_DOMAIN_NAME", "POLICY_SET_NAME",
                        "MGMT_CLASS_NAME", "DEFAULT_MGMT_CLASS", "DESCRIPTION", "LAST_UPDATE_DATE_TIME"})));
        add("DEVCLASSES", "Storage", "Device classes", (menu, parent, args) -> new EditableTableTab(
                new EditorContext(menu), parent, new String[] {"DEVICE_CLASS_NAME|Device class|140",
                "DEVICE_ACCESS_STRATEGY|Access|90", "STORAGE_POOL_COUNT|Pools|60|R", "DEVICE_TYPE|Type|80",
                "FORMAT|Format|80", "EST_MAX_CAPACITY_MB|Capacity (MB)|110|R", "MOUNT_LIMIT|Mount limit|80|R",
                "LAST_UPDATE_DATE_TIME|Updated|140", "EDIT|Edit|40"}, java.util.EnumSet.noneOf(shop.ConfigFlag.class)));
        add("STGPOOLUSE", "Storage", "Storage pool utilization", (menu, parent, args) -> new ConfigurableTableTab(
                new ColumnEditorContext(menu), parent, new String[] {"STORAGE_POOL_NAME|Pool|140",
                "STORAGE_POOL_TYPE|Type|90", "DEVICE_CLASS_NAME|Device class|120", "ESTIMATED_CAPACITY|Capacity|110|R",
                "PCT_UTIL|Used %|70|R", "ACCESS|Access|90", "NEXT_STORAGE_POOL|Next pool|120",
                "LAST_UPDATE_DATE_TIME|Updated|140", "EDIT|Details|50"}, java.util.EnumSet.noneOf(shop.ConfigFlag.class)));
        // EditorHost is given the session and the SCRIPTS mode, with the same columns as the
        // scripts view.
        add("LINES", "Administration", "Run scripts", (menu, parent, args) -> new ResultPanel3(new EditorHost(menu.session,
                Mode.SCRIPTS), parent, new String[] {"NAME|Script|160", "DESCRIPTION|Description|320",
                "MANAGING_PROFILE|Profile|120"}));
        add("SELECT", "Administration", "Queries", (menu, parent, args) -> new EditorHost2(menu).createPage(parent));
    }

    /**
     * Adding a key that is already present replaces its View but keeps the key's first place in
     * the order.
     */
    static void add(String key, String group, String label, PageFactory factory) {
        VIEWS.put(key, new View(group, label, factory));
    }

    /**
     * The tab's own session is handed to every factory, while active may point elsewhere as a view
     * runs.
     */
    public final Session2 session;
    final String title;
    private final Composite content;
    private final TreePanel tree;
    /**
     * Holds the key of the last view built. It is null until the first show() and is set even when
     * that view's factory failed.
     */
    private String current;
    // the session the shown view works on: the tab's, or the view's own (SessionHolder)
    Session2 active;

    /**
     * The tree is created before the first show(), which selects the view in it. With no views
     * registered, the content area stays empty.
     */
    public TreeMenuPage(Composite treeParent, Composite contentParent, Session2 session, String title) {
        this.session = session;
        this.title = title;
        this.content = contentParent;
        this.tree = new TreePanel(this, treeParent);
        if (!VIEWS.isEmpty()) {
            show(VIEWS.keySet().iterator().next());
        }
    }

    /**
     * Sets the session both here and in Checks2. show() calls this with the tab's session before
     * each build, undoing any switch made by the previous view.
     */
    void use(Session2 session) {
        active = session;
        Checks2.use(session);
    }

    public String getCurrent() {
        return current;
    }

    public void show(String view) {
        show(view, new TObject());
    }

    /**
     * Before any view has been shown, current is null, VIEWS.get(null) finds nothing and the call
     * does nothing.
     */
    public void open(TObject args) {
        show(current, args);
    }

    /**
     * Options passed to an earlier open() are dropped, since the rebuild uses an empty object.
     */
    public void refresh() {
        show(current, new TObject());
    }

    void show(String view, TObject args) {
        View entry = VIEWS.get(view);
        // An unknown key or a disposed content area leaves current and the shown page as they
        // were.
        if (entry == null || content.isDisposed()) {
            return;
        }
        current = view;
        use(session);
        // The previous page's controls are disposed, so each build starts from an empty area.
        for (Control child : content.getChildren()) {
            child.dispose();
        }
        try {
            entry.factory().create(this, content, args);
        } catch (Exception e) {
            // String.valueOf turns a null message into the text null.
            MessageDialog.openError(content.getShell(), entry.label(), String.valueOf(e.getMessage()));
        }
        // layout(true, true) recomputes the sizes of every descendant, which the newly created
        // controls need.
        content.layout(true, true);
        // The view is selected in the tree after failure as well as success, for example when the
        // constructor shows the first view.
        tree.select(view);
    }
}
