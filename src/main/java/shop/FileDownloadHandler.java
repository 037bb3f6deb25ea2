/*
 * Hands files from Startup.backupDir to the browser. registerFile maps a random id to a file,
 * executeScript points the browser at this handler's URL with that id, and service streams the
 * file back. Each registration is served once, because service removes the id before sending. The
 * id map is static and concurrent, so all sessions and request threads share it.
 */
package shop;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.JavaScriptExecutor;
import org.eclipse.rap.rwt.service.ServiceHandler;

import app.Startup;

// Serves files of the export folder to the browser as downloads; only files registered here are served.
public class FileDownloadHandler implements ServiceHandler {
    static final String ID = "fileDownload";
    private static final String PARAMETER = "file";
    private static final Map<String, File> FILES = new ConcurrentHashMap<>();

    public static String registerFile(String name) {
        String id = UUID.randomUUID().toString();
        FILES.put(id, new File(Startup.backupDir + name));
        return id;
    }

    // Makes the browser download the registered file.
    public static void executeScript(String id) {
        try {
            // Registering a second time throws IllegalArgumentException, which is ignored, so
            // every call can try it.
            RWT.getServiceManager().registerServiceHandler(ID, new FileDownloadHandler());
        } catch (IllegalArgumentException e) {
            // registered before
        }
        String url = RWT.getServiceManager().getServiceHandlerUrl(ID) + "&" + PARAMETER + "="
                + URLEncoder.encode(id, StandardCharsets.UTF_8);
        JavaScriptExecutor executor = RWT.getClient().getService(JavaScriptExecutor.class);
        if (executor != null) {
            executor.execute("window.location.href = '" + url + "';");
        }
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String id = request.getParameter(PARAMETER);
        // Removal makes the id single-use; a second request, an unknown id or a missing id gets
        // 404.
        File file = id == null ? null : FILES.remove(id);
        if (file == null || !file.isFile()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        response.setContentType("application/octet-stream");
        response.setContentLengthLong(file.length());
        response.setHeader("Content-Disposition", "attachment; filename=\""
                + file.getName().replace("\"", "") + "\"");
        Files.copy(file.toPath(), response.getOutputStream());
    }
}
