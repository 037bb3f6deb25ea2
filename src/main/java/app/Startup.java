/*
 * Startup holds process-wide static settings and runs application start-up. A static initializer
 * fills a private string table, and most field initializers below read their text from it.
 * startApplication then fixes the number format, host names, system properties and
 * platform-dependent values. It then sets up logging behind a single-instance file lock, prepares
 * working directories, writes a bundled resource to disk, records local addresses and fills the
 * shared headers, levels, flags and extras lists. getExternalAddress relies on
 * collectLocalAddresses having run first, and resolveHostName does a fresh lookup on each call.
 */
package app;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jetty.server.Server;

import shop.ResultDialog;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class Startup {
    /**
     * Declared before every other static field because Java runs static initializers in textual
     * order, so the table is filled before any field initializer reads it.
     */
    private static final String[] stringTable;

    static {
        // Holds at most 143 entries, so data that yields more entries would overflow the array.
        String[] table = new String[143];
        int count = 0;
        String data = "";  // encoded string table
        int dataLength = data.length();
        int partLength = 5;
        // Starts at -1 because the loop increments pos first. The first chunk is read from 0 to 5,
        // after which pos lands on the length character and the next increment skips it.
        int pos = -1;
        int key = 70;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            // every character is XOR-ed with the part key and a position-dependent salt
            int index = 0;
            do {
                int salt;
                // The salt cycles with period 7 over the index within an entry. For example, index
                // 3 uses salt 122, so with key 70 the mask is 70 ^ 122 = 60. Index 8 wraps to case
                // 1, giving 70 ^ 2 = 68.
                switch (index % 7) {
                    case 0:
                        salt = 13;
                        break;
                    case 1:
                        salt = 2;
                        break;
                    case 2:
                        salt = 113;
                        break;
                    case 3:
                        salt = 122;
                        break;
                    case 4:
                        salt = 4;
                        break;
                    case 5:
                        salt = 79;
                        break;
                    default:
                        salt = 108;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ salt));
                index++;
            } while (index < chars.length);
            // Entries are stored in the order they are read, and the code below looks them up only
            // by that position.
            table[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength) {
                // the next character holds the length of the following entry
                partLength = data.charAt(pos);
                continue;
            }
            // The loop works through two data blocks, the first with key 70 and the second with
            // key 37, and it ends once the second block is used up.
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 3;
            pos = -1;
            key = 37;
            secondPart = true;
        }
        stringTable = table;
    }

    public static boolean devMode = false;
    public static Sources mainService;
    public static Server jettyServer; // веб-сервер
    public static ActionRunner sessionStore;
    public final static Integer minThreads = 10;
    public final static Integer timeoutMillis = 5000;
    public final static Integer maxConnections = 20;
    public final static Integer queueSize = 20;
    public final static Integer sessionMinutes = 120;
    public final static Integer idleMinutes = 120;
    public final static DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(stringTable[12], Locale.US);
    public final static DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern(stringTable[50], Locale.US);
    public final static DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(stringTable[55], Locale.US);
    public final static DateTimeFormatter logFormatter = DateTimeFormatter.ofPattern(stringTable[113], Locale.US);
    public static String basePath = stringTable[68];
    public static String osName = stringTable[47];
    public static String osVersion = stringTable[75];
    public static String osArch = stringTable[15];
    public static String osFamily = stringTable[129];
    public static AppConfig mainConfig; // конфигурация
    /**
     * Built from basePath when the class is initialized, so reassigning basePath later in
     * startApplication leaves this value and altBasePath unchanged.
     */
    public final static String errorText = basePath + stringTable[80];
    public final static String altBasePath = basePath + stringTable[51];
    private static final ArrayList<InetAddress> localAddresses = new ArrayList<>();
    /**
     * startApplication swaps the grouping separator for a space on this shared instance, which
     * affects every caller.
     */
    public final static DecimalFormat numberFormat = new DecimalFormat(stringTable[103]);
    public static String homeDir = stringTable[71];
    /**
     * The list is copied into an ArrayList, so unlike the fixed-size list from Arrays.asList it
     * can grow.
     */
    public final static ArrayList<String> reservedNames = new ArrayList<>(Arrays.asList(
            new String[]{stringTable[37], stringTable[1], stringTable[119],
                    stringTable[49], stringTable[95], stringTable[18],
                    stringTable[111], stringTable[125], stringTable[90],
                    stringTable[126], stringTable[41], stringTable[100],
                    stringTable[84], stringTable[110], stringTable[25],
                    stringTable[53], stringTable[45], stringTable[62],
                    stringTable[54], stringTable[65], stringTable[79],
                    stringTable[93], stringTable[96], stringTable[116],
                    stringTable[60]}));
    /**
     * Shared result lists that start empty. Each call to startApplication appends another full set
     * of entries.
     */
    public static final TResult headers = new TResult();
    // the outcomes the activity records of a server can be filtered by
    public static final ArrayList<String> statusOptions = new ArrayList<>(Arrays.asList("All", "Successful", "Failed"));
    public static final TResult levels = new TResult();
    public static final TResult flags = new TResult();
    public static final TResult extras = new TResult();
    public static final String userName = System.getProperty(stringTable[85]);
    public static final String javaVersion = System.getProperty(stringTable[101]);
    /**
     * workDir is the base of stateDir, logDir and lockDir, and stateDir in turn is the base of
     * cacheDir, tempDir and exportDir. All of these end in the user name.
     */
    public static final String workDir = System.getProperty(stringTable[13]) + userName;
    public static final String stateDir = workDir + stringTable[74] + userName;
    public static final String logDir = workDir + stringTable[142];
    public static final String backupDir = stringTable[89] + userName + stringTable[29] + userName;
    public static final String cacheDir = stateDir + stringTable[130] + userName;
    public static final String tempDir = stateDir + stringTable[135] + userName;
    public static final String exportDir = stateDir + stringTable[0] + userName;
    public static TResult pendingOps = new TResult();
    public static TResult doneOps = new TResult();
    public static String hostName = stringTable[82];
    public static String canonicalHost = "";
    public static final String lockDir = workDir + stringTable[6];
    public static boolean stopping = false;
    public static boolean hasDataFile = false;
    public static boolean hasLogFile = false;
    public static String platformTag = stringTable[43];




    /**
     * The dialog array is fetched once here, and only its null check at the end is used.
     */
    public static void startApplication() {
        DecimalFormatSymbols symbols = numberFormat.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        numberFormat.setDecimalFormatSymbols(symbols);
        ResultDialog[] resultDialogs = AppLogger.getDialogs();
        mainService = new Sources();

        // If the lookup fails, hostName keeps its table default. If only the second call fails,
        // hostName is updated but canonicalHost keeps its initial value.
        try {
            hostName = InetAddress.getLocalHost().getHostName();
            canonicalHost = InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            // ignore
        }

        // setProperty on System.getProperties() writes the live system properties, just as the
        // System.setProperty calls below do.
        Properties props = System.getProperties();
        props.setProperty(stringTable[20], Boolean.TRUE.toString());
        System.setProperty(stringTable[16], stringTable[23]);
        System.setProperty(stringTable[44], stringTable[56]);
        // Makes US the default locale for any later formatting that does not name one.
        Locale.setDefault(Locale.US);

        // Both flags record whether the files exist at start-up only and are never checked again.
        hasDataFile = (new File(stringTable[3])).exists();
        hasLogFile = (new File(stringTable[99])).exists();
        String platformName = mainService.getMode();

        // devMode also holds if it was already set before this call. The second block is
        // independent and runs afterwards, so on a match it overrides osName, basePath, osVersion,
        // osArch and osFamily but not platformTag.
        if (platformName.equalsIgnoreCase(stringTable[27]) ||
                platformName.equalsIgnoreCase(stringTable[94]) || devMode) {
            devMode = true;
            platformTag = stringTable[104];
            osName = stringTable[9];
            basePath = stringTable[63];
            osVersion = stringTable[2];
            osArch = stringTable[138];
            osFamily = stringTable[11];
        }
        if (platformName.equalsIgnoreCase(stringTable[131])) {
            osName = stringTable[114];
            basePath = stringTable[10];
            osVersion = stringTable[127];
            osArch = stringTable[57];
            osFamily = stringTable[128];
        }

        // Logging is set up before extractResources so that its failure path can write through
        // LOGGER_MAIN. collectLocalAddresses must run before any call to getExternalAddress.
        setupLogging();
        extractResources();
        collectLocalAddresses();

        headers.add(new TObject().putString("", stringTable[140]));
        headers.add(new TObject().putString("", stringTable[5]));
        headers.add(new TObject().putString("", stringTable[36]));
        headers.add(new TObject().putString("", stringTable[115]));
        headers.add(new TObject().putString("", stringTable[78]));
        headers.add(new TObject().putString("", stringTable[123]));
        headers.add(new TObject().putString("", stringTable[77]));
        headers.add(new TObject().putString("", stringTable[105]));
        headers.add(new TObject().putString("", stringTable[86]));
        headers.add(new TObject().putString(stringTable[91], stringTable[76]));

        // Seven entries numbered 1 through 7 in order, each with three string attributes.
        levels.add(new TObject().put(stringTable[33], 1)
                .put(stringTable[22], stringTable[66])
                .put(stringTable[87], stringTable[64])
                .put(stringTable[31], stringTable[24]));
        levels.add(new TObject().put(stringTable[92], 2)
                .put(stringTable[34], stringTable[108])
                .put(stringTable[4], stringTable[17])
                .put(stringTable[14], stringTable[52]));
        levels.add(new TObject().put(stringTable[92], 3)
                .put(stringTable[34], stringTable[118])
                .put(stringTable[4], stringTable[112])
                .put(stringTable[14], stringTable[38]));
        levels.add(new TObject().put(stringTable[92], 4)
                .put(stringTable[34], stringTable[28])
                .put(stringTable[4], stringTable[141])
                .put(stringTable[14], stringTable[73]));
        levels.add(new TObject().put(stringTable[92], 5)
                .put(stringTable[34], stringTable[97])
                .put(stringTable[4], stringTable[137])
                .put(stringTable[14], stringTable[106]));
        levels.add(new TObject().put(stringTable[92], 6)
                .put(stringTable[34], stringTable[70])
                .put(stringTable[4], stringTable[7])
                .put(stringTable[14], stringTable[32]));
        levels.add(new TObject().put(stringTable[92], 7)
                .put(stringTable[34], stringTable[83])
                .put(stringTable[4], stringTable[61])
                .put(stringTable[14], stringTable[121]));

        flags.add(new TObject().putString("", stringTable[107]));
        flags.add(new TObject().putString("", stringTable[39]));
        flags.add(new TObject().putString("", stringTable[48]));
        flags.add(new TObject().putString("", stringTable[59]));

        extras.add(new TObject().putString("", stringTable[122]).put(stringTable[133], stringTable[124]));
        extras.add(new TObject().putString("", stringTable[109]).put(stringTable[26], stringTable[67]));
        System.out.println(stringTable[40]);

        if (resultDialogs == null) {
            ResultDialog.setContextId("");
        }
    }




    /**
     * Log directory preparation and logger init happen only when this process wins the lock, but
     * the closing message is logged either way.
     */
    private static void setupLogging() {
        ResultDialog[] resultDialogs = AppLogger.getDialogs();
        if (acquireSingleInstanceLock()) {
            File logDirFile = new File(logDir);
            boolean skipCleanup = false;
            if (!logDirFile.exists()) {
                logDirFile.mkdir();
                // A directory that was just created has nothing to clean, so cleanup is skipped
                // when dialogs are present.
                skipCleanup = resultDialogs != null;
            }
            if (!skipCleanup) {
                MyShop.cleanDirectory(logDir, stringTable[120]);
                MyShop.cleanDirectory(logDir, stringTable[58]);
                new File(logDir + userName + stringTable[134]).delete();
            }
            // PATHLOG and console output are assigned before the five loggers are initialized.
            AppLogger.PATHLOG = logDir;
            AppLogger.enableConsole = true;
            AppLogger.LOGGER_MAIN.init();
            AppLogger.LOGGER_COLL.init();
            AppLogger.LOGGER_ERROR.init();
            AppLogger.LOGGER_REST.init();
            AppLogger.LOGGER_ACCESS.init();
        }
        MyShop.logMessage(stringTable[19]);
    }





    /**
     * mkdir creates only the last path element, so the parent must already exist. A freshly
     * created directory skips initDirectory when dialogs are present, while an existing one is
     * always initialized.
     */
    private static void prepareDirectory(String path) {
        ResultDialog[] resultDialogs = AppLogger.getDialogs();
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
            if (resultDialogs != null) {
                return;
            }
        }
        MyShop.initDirectory(path);
    }





    private static void createDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
    }





    private static void extractResources() {
        System.out.println(stringTable[21]);
        // stateDir is created first because cacheDir, tempDir and exportDir sit below it. The
        // three workDir subdirectories are only created, never initialized.
        prepareDirectory(stateDir);
        prepareDirectory(backupDir);
        prepareDirectory(cacheDir);
        prepareDirectory(tempDir);
        prepareDirectory(exportDir);
        createDirectory(workDir + stringTable[35]);
        createDirectory(workDir + stringTable[139]);
        createDirectory(workDir + stringTable[30]);

        try {
            // A missing resource makes requireNonNull throw with the given message. Like any read
            // or write failure, it is caught and logged at SEVERE. Files.write creates the target
            // or replaces its contents.
            byte[] data = MyShop.readAllBytes(Objects.requireNonNull(App.class.getResourceAsStream(stringTable[117]), stringTable[42]));
            Path path = Paths.get(stringTable[136] + userName + stringTable[72]);
            Files.write(path, data);
        } catch (Exception e) {
            AppLogger.LOGGER_MAIN.write(Level.SEVERE, e.getMessage());
        }
    }





    private static void collectLocalAddresses() {
        ResultDialog[] resultDialogs = AppLogger.getDialogs();
        Pattern pattern = Pattern.compile(stringTable[81]);
        try {
            InetAddress localHost;
            // On AIX the local host is resolved from a fixed name instead of getLocalHost.
            if (SystemUtils.IS_OS_AIX) {
                localHost = InetAddress.getByName(stringTable[132]);
            } else {
                localHost = InetAddress.getLocalHost();
            }
            InetAddress[] addresses = InetAddress.getAllByName(localHost.getHostName());
            for (InetAddress address : addresses) {
                // find matches anywhere in the textual address, not the whole string.
                if (pattern.matcher(address.getHostAddress()).find()) {
                    localAddresses.add(address);
                }
                // Without dialogs, only the first resolved address is examined before returning.
                if (resultDialogs == null) {
                    return;
                }
            }
        } catch (Exception e) {
            // Resolution failures are printed, and localAddresses keeps whatever was added before
            // the failure.
            System.out.println(stringTable[98] + e.getMessage());
        }
    }




    /**
     * Returns the first collected address whose text does not match the pattern, or null if the
     * list is empty or none qualify. Without dialogs, only the first address is checked.
     */
    public static InetAddress getExternalAddress() {
        ResultDialog[] resultDialogs = AppLogger.getDialogs();
        Pattern pattern = Pattern.compile(stringTable[46]);
        for (InetAddress address : localAddresses) {
            if (!pattern.matcher(address.getHostAddress()).find()) {
                return address;
            }
            if (resultDialogs == null) {
                break;
            }
        }
        return null;
    }




    /**
     * Resolves again on every call instead of reading the cached hostName, and returns an empty
     * string when resolution fails.
     */
    public static String resolveHostName() {
        try {
            if (SystemUtils.IS_OS_AIX) {
                return InetAddress.getByName(stringTable[82]).getHostName();
            } else {
                return InetAddress.getLocalHost().getHostName();
            }
        } catch (UnknownHostException e) {
            return "";
        }
    }




    /**
     * Returns true only when this process holds an exclusive lock on the lock file.
     */
    private static boolean acquireSingleInstanceLock() {
        try {
            System.out.println(stringTable[8]);
            File lockFile = new File(workDir + stringTable[88]);
            // The file and channel stay open on success because the lock lasts only while the
            // channel is open. The shutdown hook releases and closes them.
            RandomAccessFile raf = new RandomAccessFile(lockFile, stringTable[69]);
            FileLock lock = raf.getChannel().tryLock();
            // tryLock returns null when another program holds an overlapping lock, and in that
            // case logging setup is skipped.
            if (lock == null) {
                return false;
            }
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    lock.release();
                    raf.close();
                    lockFile.delete();
                } catch (Exception e) {
                    System.out.println(stringTable[102]);
                }
            }));
            return true;
        } catch (Exception e) {
            System.out.println(errorText);
            System.exit(0);
            return false;
        }
    }

}
