/*
 * Builds a vertical sash with the script list on top and, below it, a command box and Run button
 * over a results area. run() flattens the command to one line, runs it, remembers the command in
 * description and its rows in ran, and rebuilds the results table. read() hands those rows back
 * once; after that, only select or query commands are run again. session and service are the same
 * menu session, put in SCRIPTS mode here.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import shop.ConfigFlag;
import shop.Widgets;

import tobject.TResult;
import tobject.Value;

/** Host of a server's query view: its scripts above, a command run on the server below and its result under it. */
class EditorHost2 {
    final Session2 session;
    // the connection the result table reads through: its reads never overlap
    final Session2 service;
    // the command of the result shown
    String description = "";
    private Composite results;
    private TResult ran;

    EditorHost2(TreeMenuPage menu) {
        this.session = menu.session;
        // This is the same object as session, so a mode change made through one is seen by the
        // other.
        this.service = menu.session;
        session.setMode(Mode.SCRIPTS);
    }

    void createPage(Composite parent) {
        SashForm sash = new SashForm(parent, SWT.VERTICAL);
        sash.setLayoutData(new GridData(GridData.FILL_BOTH));
        new CommentTab(this, sash, new String[] {"NAME|Script|160", "DESCRIPTION|Description|320",
                "LAST_UPDATE_DATE_TIME|Updated|140"});
        Composite bottom = Widgets.createGrid(sash, 1);
        Composite line = Widgets.createGrid(bottom, 2);
        line.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Text command = new Text(line, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.heightHint = 50;
        command.setLayoutData(data);
        command.setMessage("select ... from ...   or   query ...");
        Button run = Widgets.createButton(line, "Run");
        results = Widgets.createGrid(bottom, 1);
        results.setLayoutData(new GridData(GridData.FILL_BOTH));
        run.addListener(SWT.Selection, (Listener & Serializable) e -> run(command.getText()));
        // Equal weights split the height evenly between the script list and the command area.
        sash.setWeights(new int[] {1, 1});
    }

    private void run(String text) {
        // e.g. "select *\n  from x" becomes "select * from x"; a blank command does nothing.
        String command = text.replaceAll("\\s*\\R\\s*", " ").trim();
        if (command.isEmpty())
            return;
        try {
            TResult rows = session.findResult(command);
            // description and ran are set before the table is built, so read() can hand back this
            // run's rows instead of sending the command again.
            description = command;
            ran = rows;
            // The previous result table is disposed before the new one is created in the same
            // area.
            Widgets.disposeChildren(results);
            new SearchResultsPanel(this, results, columns(rows), EnumSet.of(ConfigFlag.T_CFG, ConfigFlag.NO_DETAILS),
                    rows, session.getName());
            results.layout(true, true);
        } catch (ServiceException e) {
            Widgets.showError(e.getMessage());
        }
    }

    // the result table's rows: those of the command's run, then (Refresh) a select or query run again; a command
    // that changes something is not sent again
    TResult read() {
        // Trace: after "delete x", read() returns the stored rows and keeps them, so each refresh
        // shows the same rows and never resends the command. After "Select ...", the first read
        // returns the stored rows and clears them, so the next read runs the select again. The
        // match ignores case, and \b rejects words such as "selection".
        TResult rows = ran != null ? ran : service.findResult(description);
        ran = description.matches("(?i)(select|query)\\b.*") ? null : rows;
        return rows;
    }

    /**
     * Columns come from the first row, as key plus its described label; an empty result gives no
     * columns.
     */
    private static String[] columns(TResult rows) {
        if (rows.isEmpty())
            return new String[0];
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Value> e : rows.first())
            keys.add(e.getKey() + "|" + rows.first().describeValue(e.getKey()));
        return keys.toArray(new String[0]);
    }
}
