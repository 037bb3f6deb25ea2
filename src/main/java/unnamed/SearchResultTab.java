/*
 * Builds a bar with a node combo, a file-name pattern and a Search button above a table of backup
 * rows. search() reads the node's platform to set settings and stores the day in fallback, then
 * selects that node's BACKUPS rows. Editing a row calls restore(), which lets FileDirChooserPage
 * pick the options and target. It then assembles the backup client's restore arguments from them
 * and shows the client's output in a ViewerDialog.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Startup;

import shop.BasePage;
import shop.ConfigFlag;
import shop.TextField;
import shop.TextField2;
import shop.Widgets;
import shop.func.CommandRunner;

import tobject.TObject;
import tobject.TResult;

/**
 * Finds files among the backups of a node of the server (its BACKUPS table) and restores a found file or
 * directory, as FileDirChooserPage asks, through the backup client's command line (setting client.cli) acting
 * for the node (its password: the store's secret "node.NAME").
 */
class SearchResultTab {
    // the restore targets used before, newest first
    static final ArrayList<String> names = new ArrayList<>();
    /**
     * Rewritten by every search() from the node's PLATFORM_NAME before that node's rows are shown,
     * so a restore opened from those rows finds the rule of the node they belong to.
     */
    final Settings settings = new Settings();
    // the day of the search: suggested restore names start with it
    String fallback = "";
    private final Session2 session;
    private final TextField nodeField;
    private final TextField2 nameField;
    private final BasePage results;

    /** How the node names files: enabled for a Windows node, whose paths are the same in any case. */
    static final class Settings {
        boolean enabled;
    }

    SearchResultTab(TreeMenuPage menu, Composite parent) throws ServiceException {
        session = menu.session;
        Composite bar = Widgets.createGrid(parent, 5);
        nodeField = new TextField(bar, "Node", session.getItemNames(), "");
        nameField = new TextField2(bar, "File name (* for any part)", "*", 200);
        // The intersection cast makes the lambda both an SWT Listener and Serializable; a click
        // runs search() with whatever the two fields hold at that moment.
        Widgets.createButton(bar, "Search").addListener(SWT.Selection, (Listener & Serializable) e -> search());
        // Each column string joins a BACKUPS column, its heading and a number with '|'. NODE_NAME
        // is selected by search() but has no column here, yet restore() still reads it from the
        // row.
        results = new BasePage(parent, new String[] {"FILESPACE_NAME|File space|160", "HL_NAME|Directory|260",
                "LL_NAME|Name|200", "TYPE|Type|60", "STATE|State|100", "BACKUP_DATE|Backed up|140",
                "CLASS_NAME|Class|100"}, EnumSet.of(ConfigFlag.T_CFG)) {

            @Override
            public void onEdit(TObject row) {
                // Editing a row is how a restore starts; the row passed is one that search()
                // listed, with all its selected columns.
                restore(row);
            }
        };
    }

    private void search() {
        // Upper case, as node names are compared on the server; an empty choice stops here before
        // any query is sent.
        String node = nodeField.getValue().toUpperCase();
        if (node.isEmpty()) {
            Widgets.showError("Choose a node.");
            return;
        }
        try {
            // The platform query and the backups query both quote the node through
            // Session2.quoted, so a quote inside the name is doubled rather than ending the
            // literal.
            String platform = session.ask("select platform_name from nodes where node_name=" + Session2.quoted(node))
                    .first().get("PLATFORM_NAME");
            // Only the prefix counts, in any case: a platform reported as "WinNT" sets enabled,
            // while "Linux x86-64" clears it.
            settings.enabled = platform.toUpperCase().startsWith("WIN");
            fallback = LocalDate.now().format(Startup.dateFormatter);
            // Quotes are doubled for the SQL literal and '*' becomes the LIKE wildcard: "o'k*.doc"
            // turns into "o''k%.doc", and a field left at "*" becomes "%".
            String pattern = nameField.getText().trim().replace("'", "''").replace('*', '%');
            // An empty pattern or a lone '%' adds no LIKE condition at all, so every backed-up
            // file of the node is listed; ask() goes to the server uncached each time.
            TResult rows = session.ask("select node_name, filespace_name, hl_name, ll_name, type, state, backup_date,"
                    + " class_name from backups where node_name=" + Session2.quoted(node)
                    + (pattern.isEmpty() || pattern.equals("%") ? "" : " and ll_name like '" + pattern + "'"));
            results.showRows(rows);
        } catch (ServiceException e) {
            // If the backups query fails, the table keeps the rows of the previous search, while
            // settings and fallback already hold the new node's values.
            Widgets.showError(e.getMessage());
        }
    }

    private void restore(TObject row) {
        FileDirChooserPage dialog = new FileDirChooserPage(this, row);
        // A cancelled chooser returns before the password lookup, so nothing runs.
        if (!dialog.openDialog())
            return;
        String node = row.get("NODE_NAME");
        // The node's password comes from the store under "node." plus the name exactly as listed,
        // e.g. node.FILESRV for a row of FILESRV; an empty secret stops the restore.
        String password = Startup.sessionStore.getSecret("node." + node);
        if (password.isEmpty()) {
            Widgets.showError("The store keeps no password of node " + node + " (secret node." + node + ").");
            return;
        }
        // TYPE is compared ignoring case; any value other than DIR counts as a file.
        boolean directory = row.get("TYPE").equalsIgnoreCase("DIR");
        String source = row.get("FILESPACE_NAME") + row.get("HL_NAME") + row.get("LL_NAME") + (directory ? "/*" : "");
        // selectedPath is used unless it is empty; then the dialog's path is the target.
        String target = dialog.selectedPath.isEmpty() ? dialog.path : dialog.selectedPath;
        ArrayList<String> command = new ArrayList<>();
        // The client's executable is the store setting client.cli, or "clientcli" when the store
        // has none. Each option below is a separate argument of the list.
        command.add(Startup.sessionStore.getSetting("client.cli", "clientcli"));
        command.add("restore");
        command.add("-virtualnodename=" + node);
        command.add("-password=" + password);
        // Subdirectories are asked for only when the user chose recursive and the row is a
        // directory; a file is always restored with -subdir=no.
        command.add("-subdir=" + (dialog.recursive && directory ? "yes" : "no"));
        command.add("-replace=no");
        if (dialog.flagged)
            command.add("-inactive");
        // Without a readable point in time none of the four date and time options is added.
        LocalDateTime pointInTime = pointInTime(dialog.timestamp);
        if (pointInTime != null) {
            command.add("-dateformat=3");
            command.add("-timeformat=1");
            // LocalDate prints year, month and day joined by dashes.
            command.add("-pitdate=" + pointInTime.toLocalDate());
            // withNano(0) drops fractions of a second: 14:30:05.250 prints as 14:30:05, and a time
            // with zero seconds prints as 14:30.
            command.add("-pittime=" + pointInTime.toLocalTime().withNano(0));
        }
        command.add(source);
        // A trailing separator is added when missing: a target C:\restore becomes C:\restore/,
        // while /tmp/out/ stays as it is.
        command.add(target.endsWith("/") || target.endsWith("\\") ? target : target + "/");
        CommandRunner runner = new CommandRunner();
        runner.setCommand(command);
        // When run() returns false, the dialog leads with a note that the client could not run;
        // whatever output the runner collected follows in either case.
        boolean ran = runner.run();
        new ViewerDialog((ran ? "" : "The backup client could not run.\n") + String.join("\n", runner.getOutput()),
                "Restore of " + source).open();
    }

    // null restores the latest version
    private static LocalDateTime pointInTime(String text) {
        // DateParser is tried first. Text it rejects is read as a date alone in
        // Startup.dateFormatter and taken at midnight, so a bare date restores as of the start of
        // that day. Text neither reads gives null as well.
        if (text == null || text.isBlank())
            return null;
        try {
            return DateParser.parse(text);
        } catch (DateTimeParseException e) {
            try {
                return LocalDate.parse(text.trim(), Startup.dateFormatter).atStartOfDay();
            } catch (DateTimeParseException again) {
                return null;
            }
        }
    }
}
