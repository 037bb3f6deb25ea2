/*
 * Turns a subclass into a table page by reflection. The static block sorts many hook method names
 * into slots, findHooks resolves which of them the subclass itself declares, and fire and firstOf
 * call them at fixed points. The constructor builds the frame, bar, table holder, status row and
 * detail area. ready(), posted to the event loop or forced by getTable and the row getters, runs
 * INIT, creates the table, adds tool items, names the columns and reads the rows. A read runs
 * BEFORE, then LOAD through showRows, then applyView, which filters, renders, runs AFTER and
 * applies pending selections.
 */
package shop;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;
import unnamed.Session2;

/**
 * A page built around a table of TResult rows: a bar with tool items and filter fields above the
 * table, a status row and a detail area below it, a context menu, sorting, colours and fonts per
 * cell. Pages fill it through hooks. The pages name their hooks differently, so the hooks are
 * grouped into slots (INIT, LOAD, FILTER, TEXT, ...); the page calls every hook of a slot that a
 * subclass declares. The base constructor only builds the frame: the hooks first run once the
 * subclass constructor has finished (or as soon as the table is asked for).
 */
public abstract class BasePage {
    public static int defaultFilterWidth = 200;
    public static int labelWidth = 120;
    /**
     * Set to an empty array in the static block, so getPages always returns no dialogs.
     */
    private static final ResultDialog[] pages;

    /**
     * The parameter lists a slot's hooks must match exactly: none, the row, the detail area and
     * row, or the row and column key.
     */
    private static final Class<?>[] NONE = {};
    private static final Class<?>[] ROW = {TObject.class};
    private static final Class<?>[] AREA_ROW = {Composite.class, TObject.class};
    private static final Class<?>[] ROW_KEY = {TObject.class, String.class};
    /**
     * Slot to hook names; the names inside each slot are kept in listed order, which is the order
     * fire and firstOf call them.
     */
    private static final Map<String, String[]> SLOT_NAMES = new LinkedHashMap<>();
    private static final Map<String, Class<?>[]> SLOT_TYPES = new HashMap<>();
    /**
     * Resolved hooks per concrete page class, computed on first use and then shared by every
     * instance of that class.
     */
    private static final Map<Class<?>, Map<String, List<Method>>> HOOKS = new ConcurrentHashMap<>();
    /**
     * The text of the tool item that addHookItems adds for each TOOL hook, looked up by method
     * name, so every method that can land in TOOL needs an entry here.
     */
    private static final Map<String, String> TOOL_TEXTS = Map.of("openEntryDialog", "Audit library...",
            "showDetails", "Report...", "showExportDialog", "Export...", "openDialog", "Properties...",
            "openEditor", "Stores...", "deleteItem", "Remove damaged data...", "onDelete", "Export...");
    // hooks that their page uses for another job than their name's slot, as the page's body shows: class.name -> slot
    private static final Map<String, String> PAGE_SLOTS = Map.of("unnamed.RuleMembersTab.onClose", "NEW",
            "unnamed.ItemListView.openDialog", "TOOL", "unnamed.AccessListPanel.openEditor", "TOOL",
            "unnamed.ReportTab.deleteItem", "TOOL", "unnamed.ListTab.onDelete", "TOOL",
            "unnamed.ResultPanel2.reloadItems", "OWN");

    static {
        // Names below must match method names and parameter lists exactly, since lookup goes
        // through getDeclaredMethod. One name may sit in several slots with different parameters,
        // such as apply() in NEW and apply(TObject) in EDIT.
        pages = new ResultDialog[0];
        slot("INIT", NONE, "addListeners", "bindEvents", "buildContent", "buildControls", "buildItems", "buildLayout",
                "buildUi", "createWidgets", "init", "initContent", "initListeners", "initTabs", "initView",
                "initialize", "onActivated", "onInit", "createControls", "initControls", "initTable", "prepare",
                "buildToolbar");
        // BEFORE runs before every read. It includes refresh, so a subclass refresh() runs here,
        // and BasePage's own refresh() reads again only when the rows are marked dirty.
        slot("BEFORE", NONE, "addColumns", "addStatsColumns", "applyMode", "changeLibrary", "loadValues", "onActivate",
                "openDrives", "openNodesShort", "showVolumes", "toggleAdmins", "refresh");
        // TASK runs only from Refresh, after BEFORE; reload is here, so a subclass reload() that
        // calls super reads once more.
        slot("TASK", NONE, "buildPanel", "execute", "onClose", "onRefresh", "openDialog", "openEditor", "openHelp",
                "openView", "refreshNodes", "runAction", "runDialog", "runEditor", "runLoader", "runTask", "showDialog",
                "showEditor", "showPopup", "showReport", "startAction", "startLoad", "startScan", "startTask",
                "updateView", "reload");
        // hooks that open a dialog of their own: a tool item each (TOOL_TEXTS), or the selected row's (OPEN)
        slot("TOOL", NONE, "openEntryDialog", "showDetails", "showExportDialog");
        slot("OPEN", NONE, "openProperties", "openSelected");
        // hooks that the page runs from its own controls alone (PAGE_SLOTS): no entry
        slot("OWN", NONE);
        // AFTER hooks run after each redraw and before pending selections are applied.
        slot("AFTER", NONE, "addRowButtons", "applyResults", "createTableEditor", "fillSummary", "populateRows",
                "refreshEnabled", "updateCount", "updateLabel", "updateLabels", "updateSummary", "updateValues");
        // NEW hooks take no row; they run from the New menu entry, which is enabled only when at
        // least one exists.
        slot("NEW", NONE, "apply", "clearSelection", "clearState", "confirmChanges", "deleteItem", "onAdd", "onCancel",
                "onClear", "onNew", "onReset", "onSelectionCleared", "onStart", "processDefault",
                "refreshView", "reloadItems", "save", "saveSettings", "startEditor", "validate");
        slot("ACTIVATE", NONE, "onAttach", "onLoad", "onOpen", "onShow", "onShown");
        slot("DISPOSE", NONE, "dispose", "onDeactivate", "onDispose");
        // EDIT hooks get the first selected row on double-click, Enter or the Edit entry.
        slot("EDIT", ROW, "addRow", "apply", "applyAction", "applyChanges", "applyRecord", "applyResult", "bindData",
                "bindObject", "copy", "doSave", "generate", "insertEntry", "objectAdded", "onAdd", "onApply",
                "onAttach", "onBind", "onChange", "onEdit", "onItemSelected", "onLoad", "onLoaded", "onPrepare",
                "onResult", "onRowAdded", "onRowBound", "onRowChanged", "onRowSelected", "onShow", "onUpdate",
                "onValueChange", "populate", "processItem", "save", "saveItem", "saveRecord", "submit");
        slot("DELETE", ROW, "applyItem", "bindRow", "clearData", "delete", "deleteEntry", "deleteItem", "deleteRecord",
                "deleteRow", "installFromDialog", "objectRemoved", "onCancel", "onDelete", "onDetach", "onHide",
                "onItemDeselected", "onRefresh", "onRemove", "onRowDeselected", "onRowRemoved", "onRowSkipped",
                "onSave", "onSelect", "onUnselect", "onValidate", "processNew", "runCommand", "unbindObject");
        // DETAIL hooks get the detail area, emptied first, and the first selected row.
        slot("DETAIL", AREA_ROW, "addDetailRow", "addDetails", "addTotalRow", "bindControls", "buildContent",
                "buildDetail", "buildDetailPage", "buildDetails", "buildFields", "buildForm", "buildPanel", "buildUi",
                "buildView", "createControl", "createControls", "createDetail", "createDetails", "createPanel",
                "createRow", "createTabs", "decorateRow", "fill", "fillDetail", "fillDetails", "fillFields",
                "fillPanel", "fillRow", "layoutInfo", "onCompose", "populate", "populateFields", "prepareRow");
        // FILTER hooks must all return TRUE for a row to be shown.
        slot("FILTER", ROW, "accept", "accepts", "acceptsItem", "acceptsRow", "canEdit", "canHandle", "checkFields",
                "checkState", "hasDetailView", "hasRequiredFields", "isAccepted", "isEditable", "isEnabled",
                "isFiltered", "isMatch", "isRowEditable", "isRowVisible", "isSelectable", "isValid", "isVisible",
                "matches", "matchesFilter", "shouldShow", "validate");
        // LOAD hooks are asked in order until one returns a non-null TResult.
        slot("LOAD", NONE, "buildResult", "fetch", "fetchResult", "getQueue", "getResults", "load", "loadContents",
                "loadData", "loadResult", "loadResults", "mergeAccessData", "query", "queryObjects", "resolveResult",
                "runQuery", "submit", "getResult", "loadRows");
        // TEMPLATE hooks are asked once, for the object that names the columns.
        slot("TEMPLATE", NONE, "createDefaultObject", "createItem", "createObject", "createRootObject", "fetchItem",
                "fetchObject", "findObject", "findRoot", "getDefinition", "getItem", "getObject", "getSelection",
                "getTarget", "loadObject", "loadRecord", "loadTarget", "loadTemplate", "newObject", "newRecord");
        // TEXT, FG, BG and FONT hooks are asked for every cell on every redraw; the first non-null
        // answer wins.
        slot("TEXT", ROW_KEY, "formatValue", "format", "formatCell", "formatField", "getDisplayText",
                "getDisplayValue", "getString", "getText", "getValue", "lookupValue", "readField");
        slot("FG", ROW_KEY, "boolColor", "cellForeground", "colorFor", "colorOf", "foregroundColor", "foregroundFor",
                "getAlertColor", "getColor", "getForeground");
        slot("BG", ROW_KEY, "backgroundColor", "backgroundFor", "backgroundOf", "cellBackground", "cellColor",
                "getBackground", "getCellColor", "getHighlightColor", "getRowColor", "rowColor");
        slot("FONT", ROW_KEY, "cellFont", "font", "fontFor", "fontOf", "getFont");
    }

    // The page's composites; the pages reach them under several names.
    public static final class Areas {
        public final Composite composite, active, body, c, container, controls, current, d, datePanel, filterArea,
                filterBar, filterPanel, main, mainShell, optionArea, parent, root, searchPanel, toolbar;
        public final Composite area, content, infoArea, panel, panelShell, shell, statusArea, statusBar,
                statusPanel, summary;

        /**
         * The first group of names all point at the bar above the table, the second at the status
         * row below it; none of them points at the detail area.
         */
        Areas(Composite bar, Composite status) {
            composite = active = body = c = container = controls = current = d = datePanel = filterArea = bar;
            filterBar = filterPanel = main = mainShell = optionArea = parent = root = searchPanel = toolbar = bar;
            area = content = infoArea = panel = panelShell = shell = status;
            statusArea = statusBar = statusPanel = summary = status;
        }
    }

    // A context menu entry that a page adds.
    public static final class MenuEntry extends Action {
        /**
         * Run in insertion order; addListener does not store eventType, so every listener runs on
         * run() whatever type it was added under.
         */
        private final List<Listener> listeners = new ArrayList<>();

        MenuEntry(String text) {
            super(text);
        }

        public MenuEntry addListener(int eventType, Listener listener) {
            listeners.add(listener);
            return this;
        }

        @Override
        public void run() {
            // A new Selection event with no widget, item or data set, so listeners must not read
            // those fields.
            Event event = new Event();
            event.type = SWT.Selection;
            listeners.forEach(l -> l.handleEvent(event));
        }
    }

    public int filterWidth;
    public boolean liveFilter;
    /**
     * Keys are Column.key in the order of the spec array, which is also the order of the table's
     * columns; fields is the same map object under another name.
     */
    public final LinkedHashMap<String, Column> columns = new LinkedHashMap<>();
    public final LinkedHashMap<String, Column> fields = columns;
    /**
     * All seven names point at the same Areas instance.
     */
    protected final Areas Shells, shells, ShellHolder, shellHolder, header, filterArea, filterBar;
    /**
     * Derived from the frame's first font data: bold, bold one point larger, italic, plain, and
     * plain one point smaller; ready for FONT hooks to return.
     */
    protected final Font boldFont, highlightFont, emphasisFont, font, labelFont;

    /**
     * frame holds the other four, top to bottom; details is null when the NO_DETAILS flag is set.
     */
    private final Composite frame, bar, tableHolder, status, details;
    private final EnumSet<ConfigFlag> flags = EnumSet.noneOf(ConfigFlag.class);
    private final MenuManager menuManager = new MenuManager();
    /**
     * Editors placed by setCellWidget; render disposes each editor and its widget before the rows
     * are rebuilt.
     */
    private final List<TableEditor> cellEditors = new ArrayList<>();
    /**
     * Checked state is kept by row id rather than on TableItems, so it survives redraws, sorting
     * and filtering.
     */
    private final Set<String> checkedIds = new HashSet<>();
    private final int tableStyle;
    private Table table;
    private ToolBar toolBar;
    private TextFilterField filter;
    private Label totalLabel;
    /**
     * All rows last read, sorted when a sort key is set; shown is the filtered subset in the same
     * order, and it is what the table items hold.
     */
    private TResult rows = new TResult();
    private List<TObject> shown = new ArrayList<>();
    /**
     * Filled at most once, by the first loadColumns.
     */
    private TObject template;
    /**
     * pendingKey and pendingValue hold a selection that setValue asked for, applied by the next
     * applyView; an empty sortKey means unsorted; lastHash is the last row hash under the MD5
     * flag.
     */
    private String pendingKey, pendingValue, sortKey = "", lastHash = "";
    /**
     * The key and values from setValues; they wait while no row is shown and are cleared once
     * applied.
     */
    private String pendingListKey;
    private List<String> pendingList;
    // TaskRunners reading this page's rows now
    int loaders;
    // reads begun (busy) or rows shown, so far
    private int reads;
    /**
     * ready is set once and never cleared; inBefore guards BEFORE against re-entry; dirty is set
     * by setChanged, cleared by showRows and read by refresh().
     */
    private boolean ready, standardItems, inBefore, dirty, sortDown, showTotal = true;
    /**
     * rowCount 0 means no height hint; toolMask 15 is 1 + 2 + 4 + 8, all four standard tool items.
     */
    private int rowCount, toolMask = 15;
    /**
     * The timer from scheduleRefresh while it runs, otherwise null.
     */
    private TimedThread autoRefresh;

    protected BasePage(Composite parent, String[] columns) {
        this(parent, columns, EnumSet.noneOf(ConfigFlag.class));
    }

    /**
     * The raw EnumSet is read as ConfigFlag values; an element of any other type fails with a
     * ClassCastException in the private constructor.
     */
    protected BasePage(Composite parent, String[] columns, EnumSet flags) {
        // Default style: bordered, full-row, multi-select, no check boxes, no frame label and no
        // initial rows.
        this(parent, columns, flags, "", SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI, null);
    }

    // a page whose table has a style of its own (SWT.CHECK: rows can be checked)
    protected BasePage(Composite parent, String[] columns, EnumSet flags, int style) {
        // The style replaces the default one completely, so a caller wanting borders or
        // multi-select must include them.
        this(parent, columns, flags, "", style, null);
    }

    /**
     * Columns, flags, frame label, table style and initial rows all come from the ChoiceList.
     */
    protected BasePage(Composite parent, ChoiceList choices) {
        this(parent, choices.getDisplayValues(), choices.getFlags(), choices.getLabel(), choices.style,
                choices.getResult());
    }

    /**
     * Fills the columns and initial rows before any widget exists, then builds the frame from top
     * to bottom. The table is not created here; ready() creates it after INIT unless an INIT hook
     * already did.
     */
    private BasePage(Composite parent, String[] specs, EnumSet<?> options, String label, int style, TResult initial) {
        if (options != null) {
            options.forEach(o -> flags.add((ConfigFlag) o));
        }
        tableStyle = style;
        // Duplicate keys keep the later Column but the earlier position, because put on an
        // existing LinkedHashMap key keeps its place.
        for (String spec : specs == null ? new String[0] : specs) {
            Column column = Column.parse(spec);
            columns.put(column.key, column);
        }
        if (initial != null) {
            rows = initial;
        }
        // A non-empty label turns the frame into a captioned Group.
        if (label == null || label.isEmpty()) {
            frame = new Composite(parent, SWT.NONE);
        } else {
            frame = new Group(parent, SWT.NONE);
            ((Group) frame).setText(label);
        }
        // One column with 2-pixel margins, so bar, table, status and details stack vertically.
        frame.setLayout(grid(1, 2));
        frame.setLayoutData(new GridData(GridData.FILL_BOTH));
        bar = new Composite(frame, SWT.NONE);
        // Up to 40 controls sit side by side in the bar before the layout wraps to a new row.
        bar.setLayout(grid(40, 0));
        bar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        tableHolder = new Composite(frame, SWT.NONE);
        tableHolder.setLayout(new FillLayout());
        tableHolder.setLayoutData(new GridData(GridData.FILL_BOTH));
        status = new Composite(frame, SWT.NONE);
        status.setLayout(grid(40, 0));
        status.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The detail area exists unless the page sets NO_DETAILS; hideEmptyAreas hides it again
        // when the page has no DETAIL hooks.
        details = flags.contains(ConfigFlag.NO_DETAILS) ? null : new Composite(frame, SWT.NONE);
        if (details != null) {
            details.setLayout(grid(1, 0));
            details.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }
        Areas areas = new Areas(bar, status);
        Shells = shells = ShellHolder = shellHolder = header = filterArea = filterBar = areas;
        // The first FontData of the frame's font is the base size and face for all five fonts.
        FontData base = frame.getFont().getFontData()[0];
        boldFont = new Font(frame.getDisplay(), base.getName(), base.getHeight(), SWT.BOLD);
        highlightFont = new Font(frame.getDisplay(), base.getName(), base.getHeight() + 1, SWT.BOLD);
        emphasisFont = new Font(frame.getDisplay(), base.getName(), base.getHeight(), SWT.ITALIC);
        font = new Font(frame.getDisplay(), base.getName(), base.getHeight(), SWT.NORMAL);
        labelFont = new Font(frame.getDisplay(), base.getName(), base.getHeight() - 1, SWT.NORMAL);
        if (!flags.contains(ConfigFlag.NO_HEADER)) {
            filter = new TextFilterField(bar, this);
            // SWT.Modify fires on every edit, SWT.DefaultSelection on Enter.
            filter.textField.addListener(liveFilter ? SWT.Modify : SWT.DefaultSelection, (Listener & Serializable) e -> {
                // pages whose refresh() reloads from the server still filter what they show
                if (declared(getClass(), "refresh", NONE) != null) {
                    applyView();
                }
            });
        }
        // The first child of the status row; hideEmptyAreas treats a status row holding only this
        // label as empty.
        totalLabel = new Label(status, SWT.NONE);
        // Built before the table exists; createTable attaches the finished menu to the table.
        buildMenu();
        frame.addListener(SWT.Dispose, (Listener & Serializable) e -> disposed());
        // Deferred to the event loop so the subclass constructor and its field initialisers finish
        // before any hook runs; getTable and the row getters call ready() sooner when they need
        // it.
        frame.getDisplay().asyncExec(this::ready);
    }

    public static ResultDialog[] getPages() { return pages; }

    // ---- life cycle ----

    private void ready() {
        // Runs once; a disposed frame gets no hooks at all.
        if (ready || frame.isDisposed()) {
            return;
        }
        // Set before any hook runs, so a hook that calls getTable or getRows re-enters ready() and
        // returns at once.
        ready = true;
        // The order matters: INIT may create the table or its own tool items first, createTable
        // runs only when it did not, the standard items and then TOOL items join the same tool
        // bar, columns get their names before the first read, and empty areas are hidden before
        // rows are shown.
        fire("INIT");
        if (table == null) {
            createTable();
        }
        addDefaultItems();
        addHookItems();
        loadColumns();
        hideEmptyAreas();
        reload(true);
        // ACTIVATE runs after the first read, or after a loader has taken that read over, in which
        // case the rows may not have arrived yet.
        fire("ACTIVATE");
        // The parent tree is laid out again because areas may have been shown or hidden above.
        frame.getParent().layout(true, true);
    }

    private void disposed() {
        // Stops the auto-refresh timer before the DISPOSE hooks run.
        if (autoRefresh != null) {
            autoRefresh.requestStop();
        }
        fire("DISPOSE");
    }

    private void hideEmptyAreas() {
        // An empty bar is hidden; toolBar(), addButton and the filter builders show it again when
        // they add something.
        if (bar.getChildren().length == 0) {
            hideArea(bar);
        }
        // One child means only the row-count label, so with the total switched off the status row
        // has nothing to show.
        if (!showTotal && status.getChildren().length == 1) {
            hideArea(status);
        }
        // Without DETAIL hooks nothing ever fills the detail area, so it is hidden for good.
        if (details != null && hooks("DETAIL").isEmpty()) {
            hideArea(details);
        }
    }

    /**
     * exclude takes the area out of the GridLayout, so it gets no space at all, not only an
     * invisible one.
     */
    private static void hideArea(Composite c) {
        ((GridData) c.getLayoutData()).exclude = true;
        c.setVisible(false);
    }

    private void showArea(Composite c) {
        ((GridData) c.getLayoutData()).exclude = false;
        c.setVisible(true);
    }

    // ---- hooks ----

    private static void slot(String slot, Class<?>[] types, String... names) {
        // A later call for the same slot replaces its names and types.
        SLOT_NAMES.put(slot, names);
        SLOT_TYPES.put(slot, types);
    }

    private List<Method> hooks(String slot) {
        // Keyed by the runtime class, so each subclass is resolved once; an unknown slot gives an
        // empty list.
        return HOOKS.computeIfAbsent(getClass(), BasePage::findHooks).getOrDefault(slot, List.of());
    }

    // The hooks that the page's own classes declare, per slot, in the slot's order.
    private static Map<String, List<Method>> findHooks(Class<?> type) {
        // Works in two passes. The first takes each slot's names at the slot's parameter types and
        // skips methods that PAGE_SLOTS sends elsewhere for their declaring class. The second adds
        // each PAGE_SLOTS method to its assigned slot. Example: in ReportTab, deleteItem leaves
        // NEW and DELETE and ends up in TOOL, where addHookItems labels it from TOOL_TEXTS.
        Map<String, List<Method>> found = new HashMap<>();
        SLOT_NAMES.forEach((slot, names) -> {
            List<Method> list = new ArrayList<>();
            for (String name : names) {
                Method m = declared(type, name, SLOT_TYPES.get(slot));
                if (m != null && slot.equals(PAGE_SLOTS.getOrDefault(m.getDeclaringClass().getName() + "." + name, slot))) {
                    list.add(m);
                }
            }
            found.put(slot, list);
        });
        PAGE_SLOTS.forEach((hook, slot) -> {
            int dot = hook.lastIndexOf('.');
            String name = hook.substring(dot + 1);
            Method m = declared(type, name, SLOT_TYPES.get(slot));
            if (m == null && slot.equals("TOOL")) {
                // a row hook on a tool item (ListTab.onDelete exports the rows shown) gets the selected row
                m = declared(type, name, ROW);
            }
            // The declaring class must match exactly, so the mapping does not apply to other pages
            // that happen to declare the same name.
            if (m != null && m.getDeclaringClass().getName().equals(hook.substring(0, dot))) {
                found.get(slot).add(m);
            }
        });
        return found;
    }

    /**
     * Searches from the runtime class up to, but not including, BasePage, so BasePage's own empty
     * defaults are never hooks and the nearest override wins. Parameter types must match exactly:
     * a method taking Object instead of TObject is not found.
     */
    private static Method declared(Class<?> type, String name, Class<?>[] types) {
        for (Class<?> c = type; c != null && c != BasePage.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                // Lets private and package-private hooks in subclasses be called as well.
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // not declared at this level
            }
        }
        return null;
    }

    /**
     * The hook's own exception is unwrapped, so a RuntimeException or Error reaches the caller
     * unchanged; checked exceptions are wrapped in IllegalStateException.
     */
    private Object invoke(Method m, Object... args) {
        try {
            return m.invoke(this, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) {
                throw r;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls every hook of the slot in listed order and discards their results; a hook that throws
     * stops the ones after it.
     */
    private void fire(String slot, Object... args) {
        for (Method m : hooks(slot)) {
            invoke(m, args);
        }
    }

    /**
     * Returns the first non-null result and passes over the hook named skip; formatValue uses skip
     * to ask the other TEXT hooks without calling itself. Example: format returns null and getText
     * returns "5 GB", so the cell shows "5 GB".
     */
    private Object firstOf(String slot, String skip, Object... args) {
        for (Method m : hooks(slot)) {
            if (!m.getName().equals(skip)) {
                Object value = invoke(m, args);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Only Boolean.TRUE passes, so a null return hides the row; with no FILTER hooks every row is
     * shown.
     */
    private boolean rowVisible(TObject row) {
        for (Method m : hooks("FILTER")) {
            if (!Boolean.TRUE.equals(invoke(m, row))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first TEXT hook with an answer wins, otherwise the raw value from the row.
     */
    private String textOf(TObject row, String key) {
        Object text = firstOf("TEXT", null, row, key);
        return text == null ? row.get(key) : (String) text;
    }

    // ---- data ----

    public void reload(boolean fromSource) {
        // false only refilters and redraws the rows already held; true runs BEFORE and reads
        // again.
        if (!fromSource) {
            applyView();
            return;
        }
        fireBefore();
        readRows();
    }

    // The before-read hooks; a refresh() among them that reloads the page does not run them again.
    private void fireBefore() {
        // The flag is reset in finally, so a BEFORE hook that throws does not block later reads.
        if (!inBefore) {
            inBefore = true;
            try {
                fire("BEFORE");
            } finally {
                inBefore = false;
            }
        }
    }

    private void readRows() {
        if (loaders > 0) {
            // a loader (TaskRunner) that a BEFORE hook started shows the rows
            return;
        }
        // Without LOAD hooks the rows stay as they are, the initial ChoiceList rows or those
        // handed to applyResult, and are only redrawn.
        if (!hooks("LOAD").isEmpty()) {
            showRows(fetchRows());
        } else {
            applyView();
        }
    }

    // Asks the page's source for its rows; TaskRunner calls this off the UI thread.
    public TResult fetchRows() {
        // No hook with an answer gives an empty TResult, never null. Only hooks run here, so LOAD
        // hooks are the ones that must keep off widgets when this runs off the UI thread.
        Object loaded = firstOf("LOAD", null);
        return loaded == null ? new TResult() : (TResult) loaded;
    }

    public void showRows(TResult result) {
        // Counts as a read for runRefresh and clears dirty; a new result is sorted by the current
        // sort key before filtering.
        reads++;
        dirty = false;
        rows = result == null ? new TResult() : result;
        if (!sortKey.isEmpty()) {
            sortRows();
        }
        // Under the MD5 flag, a result whose hash equals the last one skips applyView, so neither
        // AFTER hooks nor details run again; a pending setValue or setValues forces the redraw.
        if (flags.contains(ConfigFlag.MD5) && table != null) {
            String hash = rows.computeHash();
            if (hash.equals(lastHash) && pendingKey == null && pendingList == null) {
                return;
            }
            lastHash = hash;
        }
        applyView();
    }

    private void applyView() {
        // Before the table exists nothing is drawn; the rows stay held for the next call.
        if (table == null || table.isDisposed()) {
            return;
        }
        List<TObject> visible = new ArrayList<>();
        for (TObject row : rows) {
            if (rowVisible(row)) {
                visible.add(row);
            }
        }
        shown = visible;
        render();
        fire("AFTER");
        // The list waits while no row is shown and is cleared before selectValues applies it, so
        // it is applied only once.
        if (pendingList != null && !shown.isEmpty()) {
            List<String> values = pendingList;
            pendingList = null;
            selectValues(pendingListKey, values);
        }
        // The key is tried once and cleared whether or not a row matches.
        if (pendingKey != null) {
            String key = pendingKey, value = pendingValue;
            pendingKey = null;
            selectWhere(key, value);
        }
        updateDetails();
    }

    /**
     * Rebuilds every TableItem. The selection carries over by row id, so a reread row with the
     * same id stays selected even when it is a new object.
     */
    private void render() {
        Set<String> selectedIds = new HashSet<>();
        for (TableItem item : table.getSelection()) {
            selectedIds.add(((TObject) item.getData()).getId());
        }
        // the widgets in cells and their editors (which listen to the table) go with the rows
        cellEditors.forEach(e -> {
            e.getEditor().dispose();
            e.dispose();
        });
        cellEditors.clear();
        table.removeAll();
        List<Column> list = new ArrayList<>(columns.values());
        List<TableItem> reselect = new ArrayList<>();
        for (TObject row : shown) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setData(row);
            // Cell i takes column i of the columns map, the same order createTable used, and a
            // null colour or font leaves the table's default.
            for (int i = 0; i < list.size(); i++) {
                String key = list.get(i).key;
                item.setText(i, textOf(row, key));
                Color fg = (Color) firstOf("FG", null, row, key);
                Color bg = (Color) firstOf("BG", null, row, key);
                Font f = (Font) firstOf("FONT", null, row, key);
                if (fg != null) {
                    item.setForeground(i, fg);
                }
                if (bg != null) {
                    item.setBackground(i, bg);
                }
                if (f != null) {
                    item.setFont(i, f);
                }
            }
            // The checked state comes from checkedIds, so it survives filtering and rereads by id.
            item.setChecked(checkedIds.contains(row.getId()));
            if (selectedIds.contains(row.getId())) {
                reselect.add(item);
            }
        }
        table.setSelection(reselect.toArray(new TableItem[0]));
        // On every render, hidden columns get width 0, fixed widths are set again and the other
        // columns are packed to their content.
        for (int i = 0; i < list.size(); i++) {
            Column column = list.get(i);
            TableColumn tc = table.getColumn(i);
            if (column.hidden) {
                tc.setWidth(0);
            } else if (column.width > 0) {
                tc.setWidth(column.width);
            } else {
                tc.pack();
            }
        }
        // Example: 120 rows held and 45 passing the filters give "45 of 120 rows"; all 120 give
        // "120 rows".
        totalLabel.setText(showTotal ? shown.size() == rows.size() ? shown.size() + " rows"
                : shown.size() + " of " + rows.size() + " rows" : "");
        status.layout(true);
    }

    /**
     * Sorts the held rows by the sort key in the chosen direction; the result is not redrawn here.
     */
    private void sortRows() {
        if (sortDown) {
            rows.sortByStringDesc(sortKey);
        } else {
            rows.sortByString(sortKey);
        }
    }

    /**
     * A clone of the held rows keeping only those whose id is in the list, so the result follows
     * the held rows' order, not the list's; every row sharing a kept id stays in.
     */
    private TResult resultOf(List<TObject> list) {
        Set<String> ids = new HashSet<>();
        list.forEach(o -> ids.add(o.getId()));
        TResult result = rows.clone();
        result.removeWhere(o -> !ids.contains(o.getId()));
        return result;
    }

    /**
     * Empty before the table exists; otherwise the rows in SWT's selection order.
     */
    private List<TObject> selection() {
        List<TObject> list = new ArrayList<>();
        if (table != null) {
            for (TableItem item : table.getSelection()) {
                list.add((TObject) item.getData());
            }
        }
        return list;
    }

    /**
     * Selects the first displayed row whose value for key equals the value ignoring case, scrolls
     * to it and refreshes the details; no match leaves the selection that render restored.
     */
    private void selectWhere(String key, String value) {
        if (table == null) {
            return;
        }
        for (TableItem item : table.getItems()) {
            if (((TObject) item.getData()).get(key).equalsIgnoreCase(value)) {
                table.setSelection(item);
                table.showItem(item);
                updateDetails();
                return;
            }
        }
    }

    // ---- table, menu and tool items ----

    public void createTable() {
        // Runs at most once, so INIT hooks and initTable may call it before ready() does.
        if (table != null) {
            return;
        }
        table = new Table(tableHolder, tableStyle | SWT.V_SCROLL | SWT.H_SCROLL);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        // Under this flag, cell texts may carry RAP markup.
        if (flags.contains(ConfigFlag.T_MARKUP_ENABLED)) {
            table.setData(RWT.MARKUP_ENABLED, Boolean.TRUE);
        }
        for (Column column : columns.values()) {
            TableColumn tc = new TableColumn(table, column.align);
            tc.setText(column.text);
            // 100 pixels as a start; render later packs or fixes each width.
            tc.setWidth(column.width > 0 ? column.width : 100);
            tc.setMoveable(true);
            if (!flags.contains(ConfigFlag.NO_SORT)) {
                // Under NO_SORT the headers have no sort listener.
                tc.addListener(SWT.Selection, (Listener & Serializable) e -> sortBy(column, tc));
            }
        }
        table.addListener(SWT.Selection, (Listener & Serializable) e -> {
            // A click on a check box is recorded in checkedIds; any selection event also refreshes
            // the detail area.
            if (e.detail == SWT.CHECK) {
                TObject row = (TObject) e.item.getData();
                if (((TableItem) e.item).getChecked()) {
                    checkedIds.add(row.getId());
                } else {
                    checkedIds.remove(row.getId());
                }
            }
            updateDetails();
        });
        // Double-click or Enter on a row runs the same path as the Edit entry.
        table.addListener(SWT.DefaultSelection, (Listener & Serializable) e -> editSelected());
        // RAP sends only the listed keys to the server, so DEL must be listed for the KeyDown
        // listener to see it.
        table.setData(RWT.ACTIVE_KEYS, new String[] {"DEL"});
        table.addListener(SWT.KeyDown, (Listener & Serializable) e -> {
            if (e.keyCode == SWT.DEL) {
                runOnSelection("DELETE");
            }
        });
        if (!flags.contains(ConfigFlag.T_NOMENU)) {
            table.setMenu(menuManager.createContextMenu(table));
        }
        // A row count set before the table existed takes effect here.
        applyRowCount();
    }

    private void sortBy(Column column, TableColumn tc) {
        // Clicking the same column again flips the direction; a new column starts ascending.
        // Example: Name gives up, Name again gives down, then Size gives up.
        sortDown = column.key.equals(sortKey) && !sortDown;
        sortKey = column.key;
        sortRows();
        table.setSortColumn(tc);
        table.setSortDirection(sortDown ? SWT.DOWN : SWT.UP);
        applyView();
    }

    private void applyRowCount() {
        // Example: 10 rows at an item height of 24 give a height hint of 270 pixels; 0 keeps the
        // layout's own height.
        if (table != null && rowCount > 0) {
            ((GridData) tableHolder.getLayoutData()).heightHint = rowCount * table.getItemHeight() + 30;
        }
    }

    private void runOnSelection(String slot) {
        // Only the first selected row is passed on, even when several are selected.
        List<TObject> selected = selection();
        if (!selected.isEmpty()) {
            fire(slot, selected.get(0));
        }
    }

    private void editSelected() {
        // EDIT hooks get the row; OPEN hooks then run without it and read the selection themselves
        // if they need it.
        if (!selection().isEmpty()) {
            runOnSelection("EDIT");
            fire("OPEN");
        }
    }

    private void updateDetails() {
        // Old detail widgets are disposed and the DETAIL hooks build new ones for the first
        // selected row; with nothing selected the area stays empty.
        if (details == null || details.isDisposed() || hooks("DETAIL").isEmpty()) {
            return;
        }
        for (Control c : details.getChildren()) {
            c.dispose();
        }
        List<TObject> selected = selection();
        if (!selected.isEmpty()) {
            fire("DETAIL", details, selected.get(0));
        }
        details.layout(true, true);
        frame.layout(true, true);
    }

    // The before-read hooks (they drop cached rows), then the refresh hooks (they start the page's loaders).
    private void runRefresh() {
        // reads counts showRows and setBusy(true), so a TASK hook that shows rows or marks the
        // page busy counts as having started a read. Example: reads is 3 before, a hook calls
        // setBusy(true), reads becomes 4, and readRows is skipped.
        int before = reads;
        fireBefore();
        fire("TASK");
        // no hook of the page started a read (none, or only empty ones): the page reads its rows itself
        if (reads == before) {
            readRows();
        }
    }

    /**
     * Built once; New, Edit and Delete are enabled anew each time the menu opens, from the
     * selection and from which hooks exist.
     */
    private void buildMenu() {
        Action refreshAction = action("Refresh", this::runRefresh);
        Action newAction = action("New...", () -> fire("NEW"));
        Action editAction = action("Edit...", this::editSelected);
        Action deleteAction = action("Delete", () -> runOnSelection("DELETE"));
        menuManager.add(refreshAction);
        menuManager.add(new Separator());
        menuManager.add(newAction);
        menuManager.add(editAction);
        menuManager.add(deleteAction);
        menuManager.add(new Separator());
        // Copy and Save as work from the rows currently shown; Save as takes the Group's caption
        // when the frame has one.
        menuManager.add(action("Copy as text...", () -> new ExportDialog(new CheckedItemsAction(this)).open()));
        menuManager.add(action("Save as...", () -> new ExportDialog2(this, getCurrentResult(), "",
                frame instanceof Group g ? g.getText() : "", "").openDialog()));
        // Under T_CFG, each toggle hides or shows its column through a zero width in render; all
        // of them start checked.
        if (flags.contains(ConfigFlag.T_CFG)) {
            MenuManager shownColumns = new MenuManager("Columns");
            for (Column column : columns.values()) {
                Action toggle = new Action(column.text, Action.AS_CHECK_BOX) {
                    @Override
                    public void run() {
                        column.hidden = !isChecked();
                        applyView();
                    }
                };
                toggle.setChecked(true);
                shownColumns.add(toggle);
            }
            menuManager.add(shownColumns);
        }
        menuManager.addMenuListener((IMenuListener & Serializable) m -> {
            boolean selected = !selection().isEmpty();
            newAction.setEnabled(!hooks("NEW").isEmpty());
            // Edit needs a selected row and at least one EDIT or OPEN hook.
            editAction.setEnabled(selected && !(hooks("EDIT").isEmpty() && hooks("OPEN").isEmpty()));
            deleteAction.setEnabled(selected && !hooks("DELETE").isEmpty());
        });
    }

    private static Action action(String text, Runnable run) {
        return new Action(text) {
            @Override
            public void run() {
                run.run();
            }
        };
    }

    /**
     * Created on first use and moved to the front of the bar, so tool items come before filter
     * fields and buttons; a disposed tool bar is created again.
     */
    private ToolBar toolBar() {
        if (toolBar == null || toolBar.isDisposed()) {
            toolBar = new ToolBar(bar, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
            toolBar.moveAbove(null);
            showArea(bar);
        }
        return toolBar;
    }

    public void addDefaultItems() {
        // Runs once per page, and not at all under NO_TOOLBAR or NO_HEADER. The toolMask bits pick
        // the items: 15 gives all four, 5 only Refresh and Menu.
        if (standardItems || flags.contains(ConfigFlag.NO_TOOLBAR) || flags.contains(ConfigFlag.NO_HEADER)) {
            return;
        }
        standardItems = true;
        if ((toolMask & 1) != 0 && !flags.contains(ConfigFlag.T_NOREFRESHICON)) {
            addToolItem("Refresh").addListener(SWT.Selection, (Listener & Serializable) e -> runRefresh());
        }
        if ((toolMask & 2) != 0) {
            addToolItem("Copy").addListener(SWT.Selection,
                    (Listener & Serializable) e -> new ExportDialog(new CheckedItemsAction(this)).open());
        }
        if ((toolMask & 4) != 0 && !flags.contains(ConfigFlag.T_NOMENUICON) && !flags.contains(ConfigFlag.T_NOMENU)) {
            addToolItem("Menu").addListener(SWT.Selection, (Listener & Serializable) e -> {
                Menu menu = getTable().getMenu();
                if (menu != null) {
                    // The table's context menu opens just below the tool bar's left edge.
                    menu.setLocation(toolBar.toDisplay(0, toolBar.getSize().y));
                    menu.setVisible(true);
                }
            });
        }
        // Check all and Check none appear only when the table was created with SWT.CHECK.
        if ((toolMask & 8) != 0 && (tableStyle & SWT.CHECK) != 0 && !flags.contains(ConfigFlag.T_NOBTNCHECKALL)) {
            addToolItem("Check all").addListener(SWT.Selection, (Listener & Serializable) e -> checkAll(true));
            addToolItem("Check none").addListener(SWT.Selection, (Listener & Serializable) e -> checkAll(false));
        }
    }

    private void addHookItems() {
        // Each TOOL hook becomes a tool item. On a click the method is looked up again and called
        // with no argument or with the selected row, an empty TObject when nothing is selected.
        for (Method m : hooks("TOOL")) {
            String name = m.getName();
            Class<?>[] types = m.getParameterTypes();
            addToolItem(TOOL_TEXTS.get(name)).addListener(SWT.Selection, (Listener & Serializable) e ->
                    invoke(declared(getClass(), name, types),
                            types.length == 0 ? new Object[0] : new Object[] {getSelectedObject()}));
        }
    }

    private void checkAll(boolean checked) {
        // Only rows currently shown change; rows hidden by filters keep their checked state.
        for (TableItem item : getTable().getItems()) {
            item.setChecked(checked);
            String id = ((TObject) item.getData()).getId();
            if (checked) {
                checkedIds.add(id);
            } else {
                checkedIds.remove(id);
            }
        }
    }

    private Button barButton(String text) {
        // Reuses the push button in the bar that has the same text, so repeated getButton calls
        // with one text give one button.
        for (Control c : bar.getChildren()) {
            if (c instanceof Button b && (b.getStyle() & SWT.PUSH) != 0 && b.getText().equals(text)) {
                return b;
            }
        }
        showArea(bar);
        Button button = new Button(bar, SWT.PUSH);
        button.setText(text);
        return button;
    }

    private Composite detailPart(Composite parent, int numColumns) {
        // The parent falls back to the detail area, then to the frame when the page has none. Each
        // call adds a new composite, so calling a getter such as getDetailArea twice makes two.
        Composite part = new Composite(parent != null ? parent : details != null ? details : frame, SWT.NONE);
        part.setLayout(grid(Math.max(1, numColumns), 2));
        part.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return part;
    }

    private static GridLayout grid(int numColumns, int margin) {
        GridLayout layout = new GridLayout(numColumns, false);
        layout.marginWidth = margin;
        layout.marginHeight = margin;
        return layout;
    }

    private void setToolMask(int mask) { toolMask = mask; }

    private void layoutPage() {
        // A disposed frame is left alone, so the layout calls can run during teardown.
        if (!frame.isDisposed()) {
            frame.layout(true, true);
        }
    }

    // ---- what pages and their owners call ----

    public Table getTable() {
        // Runs ready() first, so asking for the table runs INIT, the first read and ACTIVATE at
        // once, even from inside the subclass constructor.
        ready();
        if (table == null) {
            createTable();
        }
        return table;
    }

    public Table grid() { return getTable(); }
    public Composite getOwner() { return frame; }
    public boolean isDisposed() { return frame.isDisposed(); }
    public Shell getShell() { return frame.getShell(); }
    public MenuManager getMenuManager() { return menuManager; }

    public TResult getRows() {
        // Returns the held TResult itself; a later showRows replaces the field but leaves the
        // returned object as it was.
        ready();
        return rows;
    }

    public List<TObject> getObjects() {
        // A new list holding the same row objects, so changes to a row show in the table after the
        // next redraw.
        ready();
        List<TObject> list = new ArrayList<>();
        rows.forEach(list::add);
        return list;
    }

    public TResult getCurrentResult() {
        // The rows that pass the filters, as a clone built by resultOf.
        ready();
        return resultOf(shown);
    }

    public TResult currentResult() { return getCurrentResult(); }
    public TResult rows() { return getCurrentResult(); }

    public TObject getSelectedObject() {
        ready();
        List<TObject> selected = selection();
        // An empty TObject, never null, when nothing is selected.
        return selected.isEmpty() ? new TObject() : selected.get(0);
    }

    public TObject getSelected() { return getSelectedObject(); }
    public TObject selected() { return getSelectedObject(); }
    public TObject getSelectedRow() { return getSelectedObject(); }

    public TResult getSelectedResult() {
        ready();
        return resultOf(selection());
    }

    public TResult getSelectedRows() { return getSelectedResult(); }

    public TResult getCheckedRows() {
        // Checked rows from all held rows, including those the filters hide.
        ready();
        List<TObject> list = new ArrayList<>();
        rows.forEach(o -> {
            if (checkedIds.contains(o.getId())) {
                list.add(o);
            }
        });
        return resultOf(list);
    }

    /**
     * Pages with check boxes report their checked rows, other pages their selection.
     */
    public TResult getData() { return (tableStyle & SWT.CHECK) != 0 ? getCheckedRows() : getSelectedResult(); }

    // The values of the page's columns, each as a list.
    public Session2.Options getConfig() {
        // Built from all held rows, not only those shown.
        return new Session2.Options(getRows());
    }

    public List<Map.Entry<String, Value>> getEntries() {
        // Fields of the first row whose keys match no column key, ignoring case; empty when there
        // are no rows.
        ready();
        List<Map.Entry<String, Value>> list = new ArrayList<>();
        if (!rows.isEmpty()) {
            rows.first().forEach(e -> {
                if (columns.keySet().stream().noneMatch(k -> k.equalsIgnoreCase(e.getKey()))) {
                    list.add(e);
                }
            });
        }
        return list;
    }

    public String overrideValue(TObject row, String key) {
        // Unlike textOf, gives "" rather than the raw value when no TEXT hook answers.
        Object text = firstOf("TEXT", null, row, key);
        return text == null ? "" : (String) text;
    }

    /**
     * True when there is no table yet or nothing is selected; it does not read the ready flag.
     */
    public boolean isReady() { return table == null || table.getSelectionCount() == 0; }

    public void addChecked(String id) {
        // The id is kept even when no displayed row has it, so the row shows checked once it
        // appears.
        checkedIds.add(id);
        if (table != null) {
            for (TableItem item : table.getItems()) {
                if (((TObject) item.getData()).getId().equals(id)) {
                    item.setChecked(true);
                }
            }
        }
    }

    public void selectValues(String key, List<String> values) {
        // In a check table, matching rows are checked and the selection is left alone; otherwise
        // they become the selection and the details are refreshed.
        List<TableItem> items = new ArrayList<>();
        for (TableItem item : getTable().getItems()) {
            TObject row = (TObject) item.getData();
            if (row.valueInList(key, values)) {
                items.add(item);
                if ((tableStyle & SWT.CHECK) != 0) {
                    addChecked(row.getId());
                }
            }
        }
        if ((tableStyle & SWT.CHECK) == 0) {
            table.setSelection(items.toArray(new TableItem[0]));
            updateDetails();
        }
    }

    public void checkValues(String key, List<String> values) { selectValues(key, values); }

    // Checks (or selects) the rows whose key holds one of the values once the rows are shown.
    public void setValues(String key, List<String> values) {
        // The values are copied. They are applied now only when the table shows rows, otherwise by
        // the next applyView that does.
        pendingListKey = key;
        pendingList = new ArrayList<>(values);
        if (table != null && !shown.isEmpty()) {
            applyView();
        }
    }

    public void select(String key, String value) { setValue(key, value); }

    public void selectRow(String key, String value) { select(key, value); }
    public void selectItem(String key, String value) { select(key, value); }
    public void saveValue(String key, String value) { select(key, value); }

    // Reads the rows again and selects the row whose key holds the value (in a before-read hook, or before the
    // page is ready, the read that follows selects it).
    public void setValue(String key, String value) {
        // A null value is stored as "", and selectWhere compares it ignoring case.
        pendingKey = key;
        pendingValue = value == null ? "" : value;
        if (ready && !inBefore) {
            reload(true);
        }
    }

    public void reloadIf(boolean changed) {
        if (changed) {
            reload(true);
        }
    }

    public void refresh(boolean changed) { reloadIf(changed); }
    public void update(boolean fromSource) { reload(fromSource); }
    public void updateView(boolean fromSource) { reload(fromSource); }
    public void load(boolean fromSource) { reload(fromSource); }
    public void reloadRows() { reload(true); }
    public void reloadTable() { reload(true); }

    /**
     * Clears the selection, then refilters and redraws; applyView refreshes the details.
     */
    public void resetView() {
        if (table != null) {
            table.deselectAll();
        }
        applyView();
    }

    // Reads the rows again when a dialog or a command reports a change (true, Window.OK) or brings a row,
    // which it then selects (an empty row, as a delete's reply brings, selects none).
    public void display(Object outcome) {
        // The loop does not stop at the first match, so with duplicate ids the last matching row
        // ends selected. Integer 0 is Window.OK; false or any other code does nothing.
        if (outcome instanceof TObject row) {
            reload(true);
            for (TableItem item : getTable().getItems()) {
                if (((TObject) item.getData()).getId().equals(row.getId())) {
                    table.setSelection(item);
                    updateDetails();
                }
            }
        } else if (Boolean.TRUE.equals(outcome) || Integer.valueOf(0).equals(outcome)) {
            reload(true);
        }
    }

    /**
     * The code is boxed to an Integer, so 0 (Window.OK) reads again and Cancel does nothing.
     */
    public void reload(int returnCode) {
        display(returnCode);
    }

    public void processItem(Object outcome) {
        display(outcome);
    }

    public void setSaveOnOk(boolean saved) {
        reloadIf(saved);
    }

    /**
     * The dialog is shown first and the page reads again after it.
     */
    public void showResult(TResult result) {
        ResultDialog.showResult(result);
        reload(true);
    }

    /**
     * Shows the given rows as if they had been read, including sorting and the MD5 check.
     */
    public void applyResult(TResult result) { showRows(result); }

    /**
     * Sets the filter text when a filter exists and redraws, so FILTER hooks that read filterText
     * see the new value.
     */
    public void applyValue(String value) {
        if (filter != null) {
            filter.textField.setText(value == null ? "" : value);
        }
        applyView();
    }

    public String filterText() { return filter == null ? "" : filter.normalizedText(); }

    // Reads the rows again every interval milliseconds while the page lives.
    public void scheduleRefresh(String name, int interval) {
        // An earlier timer is asked to stop first. Each pass reads through TaskRunner.load in
        // work() and shows the rows in update(); a null result, or a disposed frame, skips the
        // update.
        if (autoRefresh != null) {
            autoRefresh.requestStop();
        }
        autoRefresh = new TimedThread(name, interval, interval) {
            private TResult loaded;

            @Override
            protected void work() {
                loaded = TaskRunner.load(frame.getDisplay(), BasePage.this::fetchRows);
            }

            @Override
            protected void update() {
                if (!frame.isDisposed() && loaded != null) {
                    showRows(loaded);
                }
            }

            @Override
            protected boolean shouldContinue() {
                return !frame.isDisposed();
            }

            @Override
            protected void onBegin() {
            }

            @Override
            protected void onFinish() {
                // Clears the page's reference once this timer finishes.
                autoRefresh = null;
            }
        };
        autoRefresh.start();
    }

    public void startAutoRefresh(String name, int interval) { scheduleRefresh(name, interval); }
    public void startPolling(String name, int interval) { scheduleRefresh(name, interval); }

    public void setBusy(boolean busy) {
        // true counts as a started read for runRefresh, shows the wait cursor and disables the
        // table; false only restores the cursor and re-enables the table.
        reads += busy ? 1 : 0;
        frame.setCursor(busy ? frame.getDisplay().getSystemCursor(SWT.CURSOR_WAIT) : null);
        if (table != null) {
            table.setEnabled(!busy);
        }
    }

    // Marks the rows as changed: a ready page reads them again as Refresh does, one not yet shown when it gets ready.
    public void setChanged(boolean changed) {
        // The next showRows clears the flag again.
        dirty = changed;
        if (changed && ready) {
            runRefresh();
        }
    }

    public void setModified(boolean modified) { setChanged(modified); }
    public void setDirty(boolean changed) { setChanged(changed); }

    /**
     * false hides the row count from the next render on; called before ready(), it also lets
     * hideEmptyAreas hide a status row with nothing else in it.
     */
    public void minusTotal(boolean show) { showTotal = show; }

    /**
     * Takes effect at once when the table exists, otherwise when createTable runs.
     */
    public void setRowCount(int count) {
        rowCount = count;
        applyRowCount();
    }

    public void setPageSize(int count) { setRowCount(count); }

    // Which standard tool items the page gets: 1 refresh, 2 copy, 4 menu, 8 check all / none.
    public void applyStyle(int mask) { setToolMask(mask); }
    /**
     * The mask only counts before ready() adds the standard items; changing it later adds or
     * removes nothing.
     */
    public void setLayout(int mask) { setToolMask(mask); }
    public void setOptions(int mask) { setToolMask(mask); }
    public void setToolbarFlags(int mask) { setToolMask(mask); }
    public void setMode(int mask) { setToolMask(mask); }
    public void setButtonStyle(int mask) { setToolMask(mask); }

    // ---- tool bar, buttons, filter bar ----

    public ToolItem addToolItem(String text) {
        // The tool bar is created on first use, which also shows the bar.
        ToolItem item = new ToolItem(toolBar(), SWT.PUSH);
        item.setText(text);
        return item;
    }

    public ToolItem addToolItem(String text, Image image) {
        ToolItem item = addToolItem(text);
        item.setImage(image);
        return item;
    }

    public ToolItem addToolButton(String text) { return addToolItem(text); }

    /**
     * Returns an item with exactly that text, or adds one, so it never returns null.
     */
    public ToolItem findToolItem(String text) {
        for (ToolItem item : toolBar().getItems()) {
            if (text.equals(item.getText())) {
                return item;
            }
        }
        return addToolItem(text);
    }

    /**
     * Added after the standard entries, so page entries follow Save as and the Columns submenu.
     */
    public MenuEntry addMenuItem(String text) {
        MenuEntry entry = new MenuEntry(text);
        menuManager.add(entry);
        return entry;
    }

    /**
     * Always adds a new button, unlike getButton, which reuses one with the same text.
     */
    public Button addButton(String text) {
        showArea(bar);
        Button button = new Button(bar, SWT.PUSH);
        button.setText(text);
        return button;
    }

    public Button addButton(String text, Image image) {
        Button button = addButton(text);
        button.setImage(image);
        return button;
    }

    public Button button(String text) { return addButton(text); }
    public Button getButton(String text) { return barButton(text); }
    public Button getControl(String text) { return barButton(text); }
    public Button getWidget(String text) { return barButton(text); }
    public Button findControl(String text) { return barButton(text); }

    /**
     * An index into the detail area's children, or the frame's; past the end, a new empty Label is
     * created there and returned.
     */
    public Control getWidget(int index) {
        Composite area = details != null ? details : frame;
        Control[] children = area.getChildren();
        return index < children.length ? children[index] : new Label(area, SWT.NONE);
    }

    public void addSeparator() {
        showArea(bar);
        Label separator = new Label(bar, SWT.SEPARATOR | SWT.VERTICAL);
        GridData data = new GridData(SWT.CENTER, SWT.FILL, false, false);
        data.heightHint = 20;
        separator.setLayoutData(data);
    }

    public void addSpacer() {
        // Unlike addSeparator, it does not show a hidden bar.
        Label spacer = new Label(bar, SWT.NONE);
        GridData data = new GridData();
        data.widthHint = 10;
        spacer.setLayoutData(data);
    }

    public void addDefaultToolItems() { addDefaultItems(); }
    public void addDefaultButtons() { addDefaultItems(); }
    public void createToolbar() { toolBar(); }
    public void beginToolBar() { toolBar(); }
    public void beginToolbar() { toolBar(); }
    public void openToolbar() { toolBar(); }
    public void initToolBar() { toolBar(); }
    public void initToolbar() { toolBar(); }
    public void prepareToolbar() { toolBar(); }
    public void createButtonBar() { toolBar(); }
    public void endToolBar() { layoutPage(); }
    public void closeToolbar() { layoutPage(); }
    public void finishToolbar() { layoutPage(); }

    /**
     * Creates the filter field only when none exists; a NO_HEADER page gets one here without the
     * constructor's listener.
     */
    public void buildFilter() {
        showArea(bar);
        if (filter == null) {
            filter = new TextFilterField(bar, this);
        }
    }

    public void beginFilterRow() { buildFilter(); }
    public void beginFilters() { buildFilter(); }
    public void createFilterRow() { buildFilter(); }
    public void applyFilter() { applyView(); }
    public void layoutPrimaryFilter() { bar.layout(true); }
    public void layoutSecondaryFilter() { bar.layout(true); }
    public void createHeader() { showArea(bar); }
    public void initHeader() { showArea(bar); }
    public void beginStatus() { showArea(status); }

    public void clearHeader() {
        // Everything in the status row except the row-count label is disposed.
        for (Control c : status.getChildren()) {
            if (c != totalLabel) {
                c.dispose();
            }
        }
    }

    public void layoutHeader() { layoutPage(); }
    public void layoutControls() { layoutPage(); }
    public void finishControls() { layoutPage(); }
    public void finishCreateControls() { layoutPage(); }
    public void track() { layoutPage(); }
    public void prepareLayout() { showArea(bar); }
    public void setupLayout() { showArea(bar); }
    public void prepareControls() { showArea(bar); }
    public void setup() { showArea(bar); }
    public void initFields() { showArea(bar); }
    public void onCreate() { showArea(bar); }
    public void findShell() { showArea(bar); }
    public void findComposer() { showArea(bar); }
    public void loadDefaults() { showArea(bar); }

    public void loadColumns() {
        // Column.label empty means the column has no caption of its own; the template's value for
        // the column key then becomes the header. Example: template {size: "Size (MB)"} titles the
        // unlabelled column size "Size (MB)". i tracks the column position in createTable's order.
        if (template == null) {
            Object found = firstOf("TEMPLATE", null);
            template = found == null ? new TObject() : (TObject) found;
        }
        int i = 0;
        for (Column column : columns.values()) {
            String text = template.getOrEmpty(column.key);
            if (column.label.isEmpty() && !text.isEmpty()) {
                column.text = text;
                if (table != null && i < table.getColumnCount()) {
                    table.getColumn(i).setText(text);
                }
            }
            i++;
        }
    }

    public String labelFor(String key) {
        // Falls back to the key itself for an unknown column.
        Column column = columns.get(key);
        return column == null ? key : column.text;
    }

    public void buildTable() { createTable(); }
    public void setupTable() { createTable(); }
    public void setupPlainTable() { createTable(); }

    /**
     * Finds the column by key ignoring case; with no such column the widget is disposed and
     * nothing is placed. The editor goes into cellEditors, so the next render disposes it and its
     * widget: call this from AFTER hooks, once the rows are drawn.
     */
    public void setCellWidget(int width, Control widget, TableItem item, String key) {
        List<String> keys = new ArrayList<>(columns.keySet());
        int index = keys.indexOf(keys.stream().filter(k -> k.equalsIgnoreCase(key)).findFirst().orElse(""));
        if (index < 0) {
            widget.dispose();
            return;
        }
        TableEditor editor = new TableEditor(item.getParent());
        editor.minimumWidth = width;
        editor.horizontalAlignment = SWT.LEFT;
        editor.setEditor(widget, item, index);
        cellEditors.add(editor);
    }

    public void addEditor(int width, Button button, TableItem item, String key) {
        setCellWidget(width, button, item, key);
    }

    public void addCellEditor(int width, Button button, TableItem item, String key) {
        setCellWidget(width, button, item, key);
    }

    public void addButtonToItem(int width, Button button, TableItem item, String key) {
        setCellWidget(width, button, item, key);
    }

    public void addControl(int width, Button button, TableItem item, String key) {
        setCellWidget(width, button, item, key);
    }

    // ---- parts of the detail area ----

    public Composite createDetailArea() { return detailPart(null, 2); }
    /**
     * The detail-area builders all go through detailPart: one new composite per call, two columns
     * unless given, placed in the detail area or the frame.
     */
    public Composite createDetailArea(int numColumns) { return detailPart(null, numColumns); }
    public Composite createDetailsArea(int numColumns) { return detailPart(null, numColumns); }
    public Composite createDetailPanel() { return detailPart(null, 2); }
    public Composite createDetailPanel(Composite parent) { return detailPart(parent, 2); }
    public Composite createForm(Composite parent) { return detailPart(parent, 2); }
    public Composite buildDetailArea() { return detailPart(null, 2); }
    public Composite createColumns(int numColumns) { return detailPart(null, numColumns); }
    public Composite createComposite(int numColumns) { return detailPart(null, numColumns); }
    public Composite createContainer(int numColumns) { return detailPart(null, numColumns); }
    public Composite createSection(int numColumns) { return detailPart(null, numColumns); }
    public Composite addSection(int numColumns) { return detailPart(null, numColumns); }
    public Composite getSection(int numColumns) { return detailPart(null, numColumns); }
    public Composite createTab(int numColumns) { return detailPart(null, numColumns); }
    public Composite getContentArea(int numColumns) { return detailPart(null, numColumns); }
    public Composite createGroup() { return detailPart(null, 2); }
    public Composite getDetailArea() { return detailPart(null, 2); }
    public Composite getDetailsArea() { return detailPart(null, 2); }
    public Composite getDetailComposite() { return detailPart(null, 2); }
    public Composite detailArea() { return detailPart(null, 2); }
    public Composite detailComposite() { return detailPart(null, 2); }
    public Composite getContainer() { return detailPart(null, 2); }
    public Composite getContentArea() { return detailPart(null, 2); }
    public Composite getContentComposite() { return detailPart(null, 2); }
    public Composite getInfoArea() { return detailPart(null, 2); }
    public Composite infoComposite() { return detailPart(null, 2); }
    public Composite getFooter() { return detailPart(null, 2); }
    public Composite getPanel() { return detailPart(null, 2); }
    public Composite getFormArea() { return detailPart(null, 2); }
    public Composite newPanel() { return detailPart(null, 2); }
    public Composite newDetailRow() { return detailPart(null, 2); }
    public Composite addDetailColumn() { return detailPart(null, 2); }

    // ---- filters ----

    public boolean matchesSearch(TObject row, String... keys) {
        // The filter text is split on whitespace, and every word must occur in at least one key's
        // raw value or displayed text. Row values are lower-cased for the test. Example: "ab tape"
        // matches a row whose name holds "AB01" and whose type shows "Tape". Empty filter text
        // matches every row.
        String text = filterText();
        if (text.isEmpty()) {
            return true;
        }
        for (String word : text.split("\\s+")) {
            boolean found = false;
            for (String key : keys) {
                if (row.get(key).toLowerCase().contains(word) || textOf(row, key).toLowerCase().contains(word)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    public boolean matches(TObject row, String... keys) { return matchesSearch(row, keys); }
    public boolean matchesFilter(TObject row, String... keys) { return matchesSearch(row, keys); }
    public boolean matchesAny(TObject row, String... keys) { return matchesSearch(row, keys); }
    public boolean matchesText(TObject row, String... keys) { return matchesSearch(row, keys); }
    public boolean matchesAll(TObject row, String... keys) { return matchesSearch(row, keys); }
    public boolean containsAny(TObject row, String... keys) { return matchesSearch(row, keys); }
    public boolean hasKeys(TObject row, String... keys) { return matchesSearch(row, keys); }

    /**
     * Pages with check boxes compare checked ids; other pages compare the ids of the selected
     * rows.
     */
    public boolean matchesSelection(TObject row) {
        if ((tableStyle & SWT.CHECK) != 0) {
            return checkedIds.contains(row.getId());
        }
        return selection().stream().anyMatch(o -> o.getId().equals(row.getId()));
    }

    /**
     * True when none of the keys holds an empty value; with no keys it is true.
     */
    public boolean hasValues(TObject row, String... keys) { return Arrays.stream(keys).noneMatch(row::isEmptyValue); }
    public boolean hasAllFields(TObject row, String... keys) { return hasValues(row, keys); }
    public boolean checkRequired(TObject row, String... keys) { return hasValues(row, keys); }

    // ---- cell texts and colours ----

    public String yesNo(boolean value) { return value ? "Yes" : "No"; }
    public String formatBool(boolean value) { return yesNo(value); }
    public String formatFlag(boolean value) { return yesNo(value); }
    public String formatStatus(boolean value) { return yesNo(value); }
    public String boolText(boolean value) { return yesNo(value); }
    public String textForBool(boolean value) { return yesNo(value); }
    // the background of a cell whose flag is set
    public Color toChecked(boolean value) { return value ? ColorName.CLOVERGREEN.color() : null; }
    /**
     * One of two symbols, for a set and an unset flag.
     */
    public String toCheckedLabel(boolean value) { return value ? "\u2714" : "\u2716"; }
    /**
     * Unlike toChecked, an unset flag also gets a colour.
     */
    public Color flagColor(boolean value) { return value ? ColorName.CLOVERGREEN.color() : ColorName.RED.color(); }
    public Color boolColor(boolean value) { return flagColor(value); }
    public Color colorForBool(boolean value) { return flagColor(value); }
    public Color statusColor(boolean value) { return flagColor(value); }
    public Color stateColor(boolean value) { return flagColor(value); }

    /**
     * null counts as 0 and the value is capped at limit, with the decimal mark of the default
     * locale: 42 gives "42.0 %", 120 with limit 100 gives "100.0 %".
     */
    public String formatDouble(Double value, double limit) {
        return String.format("%.1f %%", Math.min(value == null ? 0d : value, limit));
    }

    public String formatValue(Double value, double limit) { return formatDouble(value, limit); }

    /**
     * Whole numbers go through FormatUtil.formatNumber; anything else, decimals included, comes
     * back as given. A null value fails in trim with a NullPointerException.
     */
    public String formatValue(String value) {
        try {
            return shop.func.FormatUtil.formatNumber(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * The DateParser result is formatted; on a DateTimeException the text comes back unchanged.
     */
    public String formatValue(String value, java.time.format.DateTimeFormatter format) {
        try {
            return unnamed.DateParser.parse(value).format(format);
        } catch (java.time.DateTimeException e) {
            return value;
        }
    }

    public String translate(String value) { return app.auth.SessionState.translate(value); }
    public String formatUpper(String value) { return value == null ? "" : value.toUpperCase(); }

    // ---- hooks with a behaviour of their own when a page calls them ----

    protected void refresh() { reload(dirty); }
    /**
     * These bodies are what a subclass gets through super. As BasePage's own methods they are
     * never hooks; only a subclass override is, in BEFORE for refresh and TASK for reload.
     */
    protected void reload() { reload(true); }
    protected void updateView() { applyView(); }

    /**
     * The filter text is cleared first, so the redraw after it shows every row that the other
     * FILTER hooks let through.
     */
    public void reset() {
        if (filter != null) {
            filter.textField.setText("");
        }
        resetView();
    }

    /**
     * A subclass override of these counts as a hook: createControls, initControls, buildToolbar,
     * initTable and prepare in INIT, getResult and loadRows in LOAD; super gives the behaviour
     * written here.
     */
    protected void createControls() { buildFilter(); }
    protected void initControls() { toolBar(); }
    protected void buildToolbar() { toolBar(); }
    protected void initTable() { createTable(); }
    protected void prepare() { showArea(bar); }
    /**
     * Gives back the held rows, so an override that returns super's result leaves the rows as they
     * are.
     */
    protected TResult getResult() { return rows; }

    /**
     * Also makes sure the filter field exists before handing back the held rows.
     */
    protected TResult loadRows() {
        buildFilter();
        return rows;
    }

    // The text for a cell from the page's other text hooks; null when it shows the plain value.
    protected String formatValue(TObject row, String key) {
        // It skips itself by name, so a subclass formatValue hook can call super without
        // recursing.
        return (String) firstOf("TEXT", "formatValue", row, key);
    }

    // ---- hooks: the page overrides the ones it needs ----

    // INIT: once the page is built
    protected void addListeners() { }
    /**
     * In the same order as the INIT slot, which is the order the overrides run in.
     */
    protected void bindEvents() { }
    protected void buildContent() { }
    protected void buildControls() { }
    protected void buildItems() { }
    protected void buildLayout() { }
    protected void buildUi() { }
    protected void createWidgets() { }
    protected void init() { }
    protected void initContent() { }
    protected void initListeners() { }
    protected void initTabs() { }
    protected void initView() { }
    protected void initialize() { }
    protected void onActivated() { }
    protected void onInit() { }
    
    // BEFORE: before each read of the rows
    protected void addColumns() { }
    /**
     * Run before every read, from reload(true) or Refresh, and only once in a nested refresh.
     */
    protected void addStatsColumns() { }
    protected void applyMode() { }
    protected void changeLibrary() { }
    protected void loadValues() { }
    protected void onActivate() { }
    protected void openDrives() { }
    protected void openNodesShort() { }
    protected void showVolumes() { }
    protected void toggleAdmins() { }
    
    // TASK: the refresh action
    protected void buildPanel() { }
    /**
     * Run only by Refresh, from the menu, the tool item or setChanged(true); when none of them
     * shows rows or calls setBusy(true), the page reads its rows itself.
     */
    protected void execute() { }
    protected void onClose() { }
    protected void onRefresh() { }
    protected void openDialog() { }
    protected void openEditor() { }
    protected void openHelp() { }
    protected void openView() { }
    protected void refreshNodes() { }
    protected void runAction() { }
    protected void runDialog() { }
    protected void runEditor() { }
    protected void runLoader() { }
    protected void runTask() { }
    protected void showDialog() { }
    protected void showEditor() { }
    protected void showPopup() { }
    protected void showReport() { }
    protected void startAction() { }
    protected void startLoad() { }
    protected void startScan() { }
    protected void startTask() { }
    
    // TOOL: a tool item each
    protected void openEntryDialog() { }
    /**
     * Each override gets a tool item in ready(); a click calls it with no argument.
     */
    protected void showDetails() { }
    protected void showExportDialog() { }
    
    // OPEN: after EDIT, on the selected row
    protected void openProperties() { }
    /**
     * Run after the EDIT hooks, without an argument.
     */
    protected void openSelected() { }
    
    // AFTER: after the rows are shown
    protected void addRowButtons() { }
    /**
     * Run after every redraw, including filter-only redraws and sorting, before pending selections
     * are applied.
     */
    protected void applyResults() { }
    protected void createTableEditor() { }
    protected void fillSummary() { }
    protected void populateRows() { }
    protected void refreshEnabled() { }
    protected void updateCount() { }
    protected void updateLabel() { }
    protected void updateLabels() { }
    protected void updateSummary() { }
    protected void updateValues() { }
    
    // NEW: the New action
    protected void apply() { }
    /**
     * Run by the New entry, with no row.
     */
    protected void clearSelection() { }
    protected void clearState() { }
    protected void confirmChanges() { }
    protected void deleteItem() { }
    protected void onAdd() { }
    protected void onCancel() { }
    protected void onClear() { }
    protected void onNew() { }
    protected void onReset() { }
    protected void onSelectionCleared() { }
    protected void onStart() { }
    protected void processDefault() { }
    protected void refreshView() { }
    protected void reloadItems() { }
    protected void save() { }
    protected void saveSettings() { }
    protected void startEditor() { }
    protected void validate() { }
    
    // ACTIVATE: once after the first rows are shown
    protected void onAttach() { }
    /**
     * When a loader reads the rows, these may run before the rows arrive.
     */
    protected void onLoad() { }
    protected void onOpen() { }
    protected void onShow() { }
    protected void onShown() { }
    
    // DISPOSE: when the page goes
    protected void dispose() { }
    /**
     * Run from the frame's Dispose event, after the auto-refresh timer has been asked to stop.
     */
    protected void onDeactivate() { }
    protected void onDispose() { }
    
    // EDIT: double click or Edit on a row
    protected void addRow(TObject row) { }
    /**
     * Each gets the first selected row; all overrides run, then the OPEN hooks.
     */
    protected void apply(TObject row) { }
    protected void applyAction(TObject row) { }
    protected void applyChanges(TObject row) { }
    protected void applyRecord(TObject row) { }
    protected void applyResult(TObject row) { }
    protected void bindData(TObject row) { }
    protected void bindObject(TObject row) { }
    protected void copy(TObject row) { }
    protected void doSave(TObject row) { }
    protected void generate(TObject row) { }
    protected void insertEntry(TObject row) { }
    protected void objectAdded(TObject row) { }
    protected void onAdd(TObject row) { }
    protected void onApply(TObject row) { }
    protected void onAttach(TObject row) { }
    protected void onBind(TObject row) { }
    protected void onChange(TObject row) { }
    protected void onEdit(TObject row) { }
    protected void onItemSelected(TObject row) { }
    protected void onLoad(TObject row) { }
    protected void onLoaded(TObject row) { }
    protected void onPrepare(TObject row) { }
    protected void onResult(TObject row) { }
    protected void onRowAdded(TObject row) { }
    protected void onRowBound(TObject row) { }
    protected void onRowChanged(TObject row) { }
    protected void onRowSelected(TObject row) { }
    protected void onShow(TObject row) { }
    protected void onUpdate(TObject row) { }
    protected void onValueChange(TObject row) { }
    protected void populate(TObject row) { }
    protected void processItem(TObject row) { }
    protected void save(TObject row) { }
    protected void saveItem(TObject row) { }
    protected void saveRecord(TObject row) { }
    protected void submit(TObject row) { }
    
    // DELETE: the Delete key or Delete on a row
    protected void applyItem(TObject row) { }
    /**
     * Each gets the first selected row, from the Delete key or the Delete entry, which is enabled
     * only when at least one override exists.
     */
    protected void bindRow(TObject row) { }
    protected void clearData(TObject row) { }
    protected void delete(TObject row) { }
    protected void deleteEntry(TObject row) { }
    protected void deleteItem(TObject row) { }
    protected void deleteRecord(TObject row) { }
    protected void deleteRow(TObject row) { }
    protected void installFromDialog(TObject row) { }
    protected void objectRemoved(TObject row) { }
    protected void onCancel(TObject row) { }
    protected void onDelete(TObject row) { }
    protected void onDetach(TObject row) { }
    protected void onHide(TObject row) { }
    protected void onItemDeselected(TObject row) { }
    protected void onRefresh(TObject row) { }
    protected void onRemove(TObject row) { }
    protected void onRowDeselected(TObject row) { }
    protected void onRowRemoved(TObject row) { }
    protected void onRowSkipped(TObject row) { }
    protected void onSave(TObject row) { }
    protected void onSelect(TObject row) { }
    protected void onUnselect(TObject row) { }
    protected void onValidate(TObject row) { }
    protected void processNew(TObject row) { }
    protected void runCommand(TObject row) { }
    protected void unbindObject(TObject row) { }
    
    // callbacks that pages call themselves
    protected void onSaved(TObject row) { }
    
    // DETAIL: fill the detail area for the selected row
    protected void addDetailRow(Composite area, TObject row) { }
    /**
     * Called with the detail area after its old children are disposed; every override builds into
     * it in slot order, and without any override the area stays hidden.
     */
    protected void addDetails(Composite area, TObject row) { }
    protected void addTotalRow(Composite area, TObject row) { }
    protected void bindControls(Composite area, TObject row) { }
    protected void buildContent(Composite area, TObject row) { }
    protected void buildDetail(Composite area, TObject row) { }
    protected void buildDetailPage(Composite area, TObject row) { }
    protected void buildDetails(Composite area, TObject row) { }
    protected void buildFields(Composite area, TObject row) { }
    protected void buildForm(Composite area, TObject row) { }
    protected void buildPanel(Composite area, TObject row) { }
    protected void buildUi(Composite area, TObject row) { }
    protected void buildView(Composite area, TObject row) { }
    protected void createControl(Composite area, TObject row) { }
    protected void createControls(Composite area, TObject row) { }
    protected void createDetail(Composite area, TObject row) { }
    protected void createDetails(Composite area, TObject row) { }
    protected void createPanel(Composite area, TObject row) { }
    protected void createRow(Composite area, TObject row) { }
    protected void createTabs(Composite area, TObject row) { }
    protected void decorateRow(Composite area, TObject row) { }
    protected void fill(Composite area, TObject row) { }
    protected void fillDetail(Composite area, TObject row) { }
    protected void fillDetails(Composite area, TObject row) { }
    protected void fillFields(Composite area, TObject row) { }
    protected void fillPanel(Composite area, TObject row) { }
    protected void fillRow(Composite area, TObject row) { }
    protected void layoutInfo(Composite area, TObject row) { }
    protected void onCompose(Composite area, TObject row) { }
    protected void populate(Composite area, TObject row) { }
    protected void populateFields(Composite area, TObject row) { }
    protected void prepareRow(Composite area, TObject row) { }
    
    // FILTER: a row is shown when all say true
    protected boolean accept(TObject row) { return true; }
    /**
     * These defaults only answer super calls; an override that returns false or null hides the
     * row.
     */
    protected boolean accepts(TObject row) { return true; }
    protected boolean acceptsItem(TObject row) { return true; }
    protected boolean acceptsRow(TObject row) { return true; }
    protected boolean canEdit(TObject row) { return true; }
    protected boolean canHandle(TObject row) { return true; }
    protected boolean checkFields(TObject row) { return true; }
    protected boolean checkState(TObject row) { return true; }
    protected boolean hasDetailView(TObject row) { return true; }
    protected boolean hasRequiredFields(TObject row) { return true; }
    protected boolean isAccepted(TObject row) { return true; }
    protected boolean isEditable(TObject row) { return true; }
    protected boolean isEnabled(TObject row) { return true; }
    protected boolean isFiltered(TObject row) { return true; }
    protected boolean isMatch(TObject row) { return true; }
    protected boolean isRowEditable(TObject row) { return true; }
    protected boolean isRowVisible(TObject row) { return true; }
    protected boolean isSelectable(TObject row) { return true; }
    protected boolean isValid(TObject row) { return true; }
    protected boolean isVisible(TObject row) { return true; }
    protected boolean matches(TObject row) { return true; }
    protected boolean matchesFilter(TObject row) { return true; }
    protected boolean shouldShow(TObject row) { return true; }
    protected boolean validate(TObject row) { return true; }
    
    // LOAD: the rows from the page's source
    protected TResult buildResult() { return null; }
    /**
     * The first override with a non-null answer supplies the rows and the rest are not asked. They
     * may run off the UI thread through fetchRows.
     */
    protected TResult fetch() { return null; }
    protected TResult fetchResult() { return null; }
    protected TResult getQueue() { return null; }
    protected TResult getResults() { return null; }
    protected TResult load() { return null; }
    protected TResult loadContents() { return null; }
    protected TResult loadData() { return null; }
    protected TResult loadResult() { return null; }
    protected TResult loadResults() { return null; }
    protected TResult mergeAccessData() { return null; }
    protected TResult query() { return null; }
    protected TResult queryObjects() { return null; }
    protected TResult resolveResult() { return null; }
    protected TResult runQuery() { return null; }
    protected TResult submit() { return null; }
    
    // TEMPLATE: the definition object that names the columns
    protected TObject createDefaultObject() { return null; }
    /**
     * Asked only by the first loadColumns; the first non-null answer names the unlabelled columns.
     */
    protected TObject createItem() { return null; }
    protected TObject createObject() { return null; }
    protected TObject createRootObject() { return null; }
    protected TObject fetchItem() { return null; }
    protected TObject fetchObject() { return null; }
    protected TObject findObject() { return null; }
    protected TObject findRoot() { return null; }
    protected TObject getDefinition() { return null; }
    protected TObject getItem() { return null; }
    protected TObject getObject() { return null; }
    protected TObject getSelection() { return null; }
    protected TObject getTarget() { return null; }
    protected TObject loadObject() { return null; }
    protected TObject loadRecord() { return null; }
    protected TObject loadTarget() { return null; }
    protected TObject loadTemplate() { return null; }
    protected TObject newObject() { return null; }
    protected TObject newRecord() { return null; }
    
    // TEXT: the text of a cell (null: the plain value)
    protected String format(TObject row, String key) { return null; }
    /**
     * Asked for every cell on every redraw, in slot order, stopping at the first non-null answer.
     */
    protected String formatCell(TObject row, String key) { return null; }
    protected String formatField(TObject row, String key) { return null; }
    protected String getDisplayText(TObject row, String key) { return null; }
    protected String getDisplayValue(TObject row, String key) { return null; }
    protected String getString(TObject row, String key) { return null; }
    protected String getText(TObject row, String key) { return null; }
    protected String getValue(TObject row, String key) { return null; }
    protected String lookupValue(TObject row, String key) { return null; }
    protected String readField(TObject row, String key) { return null; }
    
    // FG: foreground colour of a cell
    protected Color boolColor(TObject row, String key) { return null; }
    /**
     * The first non-null colour becomes the cell's foreground; null keeps the table's default.
     */
    protected Color cellForeground(TObject row, String key) { return null; }
    protected Color colorFor(TObject row, String key) { return null; }
    protected Color colorOf(TObject row, String key) { return null; }
    protected Color foregroundColor(TObject row, String key) { return null; }
    protected Color foregroundFor(TObject row, String key) { return null; }
    protected Color getAlertColor(TObject row, String key) { return null; }
    protected Color getColor(TObject row, String key) { return null; }
    protected Color getForeground(TObject row, String key) { return null; }
    
    // BG: background colour of a cell
    protected Color backgroundColor(TObject row, String key) { return null; }
    /**
     * The first non-null colour becomes the cell's background, asked separately from the
     * foreground.
     */
    protected Color backgroundFor(TObject row, String key) { return null; }
    protected Color backgroundOf(TObject row, String key) { return null; }
    protected Color cellBackground(TObject row, String key) { return null; }
    protected Color cellColor(TObject row, String key) { return null; }
    protected Color getBackground(TObject row, String key) { return null; }
    protected Color getCellColor(TObject row, String key) { return null; }
    protected Color getHighlightColor(TObject row, String key) { return null; }
    protected Color getRowColor(TObject row, String key) { return null; }
    protected Color rowColor(TObject row, String key) { return null; }
    
    // FONT: font of a cell
    protected Font cellFont(TObject row, String key) { return null; }
    /**
     * The first non-null font is set on the cell; the protected fonts such as boldFont are
     * ready-made answers.
     */
    protected Font font(TObject row, String key) { return null; }
    protected Font fontFor(TObject row, String key) { return null; }
    protected Font fontOf(TObject row, String key) { return null; }
    protected Font getFont(TObject row, String key) { return null; }
}
