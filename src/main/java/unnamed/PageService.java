/*
 * Static helpers about the console's own host. One tells whether a named feature is switched on in
 * the main configuration; the other takes a snapshot of JVM memory, host memory and work-disk
 * space in whole megabytes.
 */
package unnamed;

import java.io.File;
import java.lang.management.ManagementFactory;

import app.Startup;

import tobject.TObject;

/** What the console knows of its own host: its feature switches and its memory and disk figures. */
final class PageService {
    private static final long MB = 1024L * 1024L;

    private PageService() {
    }

    /** A feature is on unless the configuration switches it off (feature.NAME=no). */
    static boolean isFeatureEnabled(String name) {
        if (Startup.mainConfig == null)
            return true;
        String value = Startup.mainConfig.getSettings().get("feature." + name.toLowerCase()).trim();
        // Only an empty value or yes, on, true or 1, in any case, counts as on; e.g.
        // feature.charts=off or feature.charts=maybe turns it off.
        return value.isEmpty() || value.matches("(?i)yes|on|true|1");
    }

    static TObject getSystemInfo() throws ServiceException {
        Runtime rt = Runtime.getRuntime();
        // Integer division drops the remainder, so 1.5 MB of free memory is reported as 1.
        TObject info = new TObject()
                .put("JVM_MAX_MB", rt.maxMemory() / MB)
                .put("JVM_TOTAL_MB", rt.totalMemory() / MB)
                .put("JVM_FREE_MB", rt.freeMemory() / MB)
                .put("JVM_USED_MB", (rt.totalMemory() - rt.freeMemory()) / MB);
        // Host memory figures are added only when the JVM's bean is the com.sun extension;
        // otherwise the result has no HOST_ keys.
        if (ManagementFactory.getOperatingSystemMXBean() instanceof com.sun.management.OperatingSystemMXBean os) {
            info.put("HOST_TOTAL_MB", os.getTotalMemorySize() / MB).put("HOST_FREE_MB", os.getFreeMemorySize() / MB);
        }
        File disk = new File(Startup.workDir);
        if (!disk.exists())
            disk = new File(System.getProperty("user.dir"));
        // File.getTotalSpace gives 0 when the path's partition cannot be read, so that case fails
        // instead of reporting empty disk figures.
        if (disk.getTotalSpace() == 0)
            throw new ServiceException("", "cannot read the disk of " + disk, "");
        return info.put("DISK_TOTAL_MB", disk.getTotalSpace() / MB).put("DISK_FREE_MB", disk.getUsableSpace() / MB);
    }
}
