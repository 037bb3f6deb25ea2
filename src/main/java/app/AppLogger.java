/*
 * Five named loggers, each wrapping a java.util.logging Logger called "app." plus its name. Each
 * writes one line per record to <name>.log in the PATHLOG directory, and to the console if that is
 * enabled. PATHLOG and enableConsole must be set before init() is called on each logger, because
 * init reads them once to build its handlers. Every SEVERE record written through a logger other
 * than the error logger is also copied to the error logger, with its source name in brackets.
 */
package app;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import shop.ResultDialog;

public final class AppLogger {
    /**
     * Empty means the working directory. It is read only by init().
     */
    public static String PATHLOG = "";
    public static boolean enableConsole = false;

    public static final AppLogger LOGGER_MAIN = new AppLogger("main");
    public static final AppLogger LOGGER_COLL = new AppLogger("collector");
    public static final AppLogger LOGGER_ERROR = new AppLogger("error");
    public static final AppLogger LOGGER_REST = new AppLogger("rest");
    public static final AppLogger LOGGER_ACCESS = new AppLogger("access");

    // shared non-null marker array that callers test against null
    private static final ResultDialog[] dialogs = new ResultDialog[0];

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final String name;
    private final Logger logger;

    private AppLogger(String name) {
        this.name = name;
        this.logger = Logger.getLogger("app." + name);
    }

    public static ResultDialog[] getDialogs() {
        return dialogs;
    }

    /**
     * Can be called again: it closes and drops the current handlers first, so repeated calls do
     * not stack file handlers. A failure to create the directory or the file handler is printed to
     * standard error and leaves the logger without a file handler; the console handler is still
     * added if enabled.
     */
    public synchronized void init() {
        for (Handler h : logger.getHandlers()) {
            logger.removeHandler(h);
            h.close();
        }
        // Records no longer also go to the parent loggers' handlers, so they are not printed
        // twice.
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        Formatter formatter = new LineFormatter();
        try {
            Path dir = Paths.get(PATHLOG.isEmpty() ? "." : PATHLOG);
            Files.createDirectories(dir);
            // true appends to an existing file, so PATHLOG "logs" gives logs/main.log, kept across
            // restarts.
            FileHandler file = new FileHandler(dir.resolve(name + ".log").toString(), true);
            file.setFormatter(formatter);
            file.setEncoding("UTF-8");
            logger.addHandler(file);
        } catch (IOException e) {
            System.err.println("log " + name + ": " + e.getMessage());
        }
        if (enableConsole) {
            ConsoleHandler console = new ConsoleHandler();
            console.setFormatter(formatter);
            logger.addHandler(console);
        }
    }

    public void write(Level level, String message) {
        logger.log(level, message);
        // The copy goes straight to the error logger's Logger, not through write, so it is not
        // copied again.
        if (level == Level.SEVERE && this != LOGGER_ERROR) {
            LOGGER_ERROR.logger.log(level, "[" + name + "] " + message);
        }
    }

    private static final class LineFormatter extends Formatter {
        @Override
        public String format(LogRecord r) {
            return LocalDateTime.ofInstant(r.getInstant(), ZoneId.systemDefault()).format(STAMP) + " " + r.getLevel().getName() + " "
                    + r.getMessage() + System.lineSeparator();
        }
    }
}
