/*
 * Entry point of the program. With no arguments it starts the core, reads the console
 * configuration, opens the store, loads the server list, starts the VMware collector, the embedded
 * Jetty web console and the REST server, then blocks until Jetty stops. With arguments it only
 * writes a first administrator or a secret into the store and returns. Startup holds the shared
 * state that is set here and that startWebServer reads: the store, configuration, server, work
 * directory, host, port and idle time.
 */
package app;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.eclipse.rap.rwt.engine.RWTServlet;
import org.eclipse.rap.rwt.engine.RWTServletContextListener;
import org.eclipse.rap.rwt.internal.application.ApplicationContextImpl;

import app.auth.RapConfig;
import rest.server.TSMRestServer;
import tobject.TObject;

/** Starts the program: core, configuration, store, data collector, web console and REST server. */
public final class App {

    private App() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            fillStore(args);
            return;
        }
        // The store must exist before its server list is read, and join keeps the main thread
        // alive while Jetty serves.
        Startup.startApplication();
        // console.config names the properties file, console.properties in the working directory by
        // default.
        Startup.mainConfig = new AppConfig(Paths.get(System.getProperty("console.config", "console.properties")));
        Startup.sessionStore = new ActionRunner();
        Startup.pendingOps = Startup.sessionStore.findAll();
        new VMwareCollector().start();
        Startup.jettyServer = startWebServer();
        new TSMRestServer().start();
        Startup.jettyServer.join();
    }

    /** Writes the first system administrator (user NAME PASSWORD) or a secret (secret NAME VALUE) into the store. */
    private static void fillStore(String[] args) {
        // Exactly three arguments are accepted, anything else throws IllegalArgumentException;
        // accepts hashes the password. A refused write ends in IllegalStateException, so the
        // process stops with an error.
        ActionRunner store = new ActionRunner();
        boolean written;
        if (args.length == 3 && args[0].equals("user")) {
            written = store.accepts(new TObject().put("name", args[1]).put("password", args[2])
                    .put("role", UserRole.toId(UserRole.SYSTEMADMIN)).put("user_type", UserType.toId(UserType.LOCALUSER)));
        } else if (args.length == 3 && args[0].equals("secret")) {
            written = store.setSecret(args[1], args[2]);
        } else {
            throw new IllegalArgumentException("arguments: user NAME PASSWORD, or secret NAME VALUE");
        }
        if (!written)
            throw new IllegalStateException("the store did not take " + args[0] + " " + args[1]);
    }

    private static Server startWebServer() throws Exception {
        Path contextDir = Paths.get(Startup.workDir, "web");
        Files.createDirectories(contextDir);
        Server server = new Server(new InetSocketAddress(Startup.mainService.getHost(), Startup.mainService.getWebPort()));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        // RAP writes its rwt-resources into the context directory, served by the default servlet
        context.setResourceBase(contextDir.toAbsolutePath().toString());
        context.setInitParameter(ApplicationConfiguration.CONFIGURATION_PARAM, RapConfig.class.getName());
        context.addEventListener(new RWTServletContextListener());
        context.addServlet(new ServletHolder("default", DefaultServlet.class), "/");
        // The idle timeout is given in seconds, hence minutes times 60.
        context.getSessionHandler().setMaxInactiveInterval(Startup.idleMinutes * 60);
        server.setHandler(context);
        // Each request is written to the access log as remote address, method, URI and status.
        server.setRequestLog((request, response) -> AppLogger.LOGGER_ACCESS.write(Level.INFO,
                request.getRemoteAddr() + " " + request.getMethod() + " " + request.getRequestURI() + " " + response.getStatus()));
        server.start();
        // the entry point paths are known once RapConfig has run: map the RWT servlet to each
        ServletHolder rwt = new ServletHolder("rwtServlet", RWTServlet.class);
        for (String path : ApplicationContextImpl.getFrom(context.getServletContext()).getEntryPointManager().getServletPaths()) {
            context.getServletHandler().addServletWithMapping(rwt, path);
        }
        rwt.start();
        AppLogger.LOGGER_MAIN.write(Level.INFO, "web console on " + Startup.mainService.getHost() + ":" + Startup.mainService.getWebPort());
        return server;
    }
}
