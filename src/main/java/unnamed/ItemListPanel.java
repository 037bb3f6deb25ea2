/*
 * Lists the hosts of the saved servers, or of the current server when none are saved, in a
 * two-column table. Selecting a row sets data and opens InfoDialog, which gets its SSH session
 * from getSession. One JSch session is kept and reused while it stays connected to the same host.
 * A failure or disposing the panel drops it.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.Startup;

import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/** The machines the console's backup servers run on, reached over SSH; InfoDialog shows the processes on one. */
class ItemListPanel {
    /**
     * The SSH settings from the store's "ssh" group, with defaults for anything missing.
     */
    static final class Config {
        final String user;
        final int port;
        final String keyFile;
        final String knownHosts;
        // the dialog may start and stop the server's processes
        final boolean updatable;

        Config(TObject settings) {
            // The user defaults to the local user name, and the port defaults to 22.
            user = settings.getOrFallback("user", System.getProperty("user.name"));
            port = settings.getIntOrDefault("port", 22);
            keyFile = settings.get("keyfile");
            // By default the known hosts file is .ssh/known_hosts under the user's home directory.
            knownHosts = settings.getOrFallback("knownhosts", System.getProperty("user.home") + "/.ssh/known_hosts");
            // The match ignores case, so "Yes", "TRUE" and "1" enable it, while "on" or an empty
            // value do not.
            updatable = settings.get("updatable").toLowerCase().matches("yes|true|1");
        }
    }

    final Config config;
    // the seconds a command on a host may run
    final int runOptions;
    // the selected host: NAME of its server, HOST
    TObject data = new TObject();
    private Session ssh;
    private final TResult hosts = new TResult();

    ItemListPanel(TreeMenuPage menu, Composite parent) {
        // Without a store, the settings are empty and every default applies.
        TObject settings = Startup.sessionStore == null ? new TObject() : Startup.sessionStore.getSettings("ssh");
        config = new Config(settings);
        // This defaults to 30 and becomes the connect timeout in milliseconds, so 30 gives 30000.
        runOptions = settings.getIntOrDefault("timeout", 30);
        TResult servers = Startup.sessionStore == null ? new TResult() : Startup.sessionStore.findAll();
        // When the store has no servers, the current session's server record is the only entry.
        if (servers.isEmpty())
            servers.add(menu.session.getServerRecord());
        for (TObject server : servers) {
            // The store's lower-case keys are tried first, then the server record's upper-case
            // ones. Servers with a blank host are skipped.
            String host = server.getOrFallback("host", server.get("HOST"));
            if (!host.isBlank())
                hosts.add(new TObject().put("NAME", server.getOrFallback("name", server.get("NAME"))).put("HOST", host));
        }

        Composite root = new GroupComposite(this, parent, SWT.NONE);
        root.setLayout(new GridLayout(1, false));
        root.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Disposing the panel disconnects any open SSH session.
        root.addListener(SWT.Dispose, (Listener & Serializable) e -> disposeResources());
        Table table = new Table(root, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        for (String title : new String[] {"Server", "Host"}) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(title);
            column.setWidth(220);
        }
        for (TObject host : hosts) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(new String[] {host.get("NAME"), host.get("HOST")});
            // Each row carries its host object, which the listener reads back as data.
            item.setData(host);
        }
        Button open = Widgets.createButton(root, "Processes...");
        // The button and a double-click or Enter on a row share this listener. Without a selection
        // it does nothing.
        Listener show = (Listener & Serializable) e -> {
            if (table.getSelectionCount() == 0)
                return;
            // data is set before the dialog opens, so getSession connects to this row's host.
            data = (TObject) table.getSelection()[0].getData();
            try {
                new InfoDialog(this).open();
            } catch (JSchException ex) {
                // After a failure the session is dropped, so the next try connects anew.
                disposeResources();
                Widgets.showError(data.get("HOST") + ": " + ex.getMessage());
            }
        };
        open.addListener(SWT.Selection, show);
        table.addListener(SWT.DefaultSelection, show);
    }

    Session getSession() throws JSchException {
        // A session is reused only while it is connected to the host in data. Switching hosts
        // closes it and opens a new one.
        if (ssh != null && ssh.isConnected() && ssh.getHost().equals(data.get("HOST")))
            return ssh;
        disposeResources();
        JSch jsch = new JSch();
        // The known hosts file is used only when it exists.
        if (new File(config.knownHosts).isFile())
            jsch.setKnownHosts(config.knownHosts);
        if (!config.keyFile.isBlank())
            jsch.addIdentity(config.keyFile);
        Session session = jsch.getSession(config.user, data.get("HOST"), config.port);
        // A host-specific secret is tried first, then the general "ssh" secret. When both are
        // empty, no password is set and only the key file can authenticate.
        String password = Startup.sessionStore == null ? "" : Startup.sessionStore.getSecret("ssh." + data.get("HOST"));
        if (password.isEmpty() && Startup.sessionStore != null)
            password = Startup.sessionStore.getSecret("ssh");
        if (!password.isEmpty())
            session.setPassword(password);
        session.connect(runOptions * 1000);
        ssh = session;
        return ssh;
    }

    void disposeResources() {
        if (ssh != null)
            ssh.disconnect();
        // Setting ssh to null makes getSession build a new session next time.
        ssh = null;
    }
}
