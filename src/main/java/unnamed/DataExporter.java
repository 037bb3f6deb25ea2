/*
 * Exports the current page's rows to CSV. export names the file after the server and the current
 * time. It writes a header from the page's columns and one line per row in the same column order,
 * then registers the file for download. On a write error it shows the message and returns an empty
 * result without offering a download.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

import app.Startup;

import shop.BasePage;
import shop.Column;
import shop.FileDownloadHandler;
import shop.Widgets;

import tobject.TObject;

/** Writes the rows a page shows to a CSV file of the export folder and hands it to the browser. */
class DataExporter {
    private final Session2 session;
    private final BasePage page;

    DataExporter(Session2 session, BasePage page) {
        this.session = session;
        this.page = page;
    }

    /** The file written (FILE) and its row count (ROWS); empty if nothing could be written. */
    TObject export() {
        String name = session.getName() + "-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"))
                + ".csv";
        // The path is built by plain string joining, so backupDir must end in a path separator or
        // the name runs into the folder's last part.
        Path file = Paths.get(Startup.backupDir + name);
        List<Column> columns = new ArrayList<>(page.columns.values());
        int rows = 0;
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8);
                    CSVPrinter csv = new CSVPrinter(out, CSVFormat.DEFAULT)) {
                for (Column c : columns)
                    csv.print(c.text);
                csv.println();
                for (TObject row : page.getCurrentResult()) {
                    for (Column c : columns)
                        csv.print(row.get(c.key));
                    csv.println();
                    // Counts data lines only; the header line is not included in ROWS.
                    rows++;
                }
            }
        } catch (IOException e) {
            Widgets.showError("Cannot write " + file + ": " + e.getMessage());
            return new TObject();
        }
        // Reached only after try-with-resources has closed the writer, so the file is complete
        // when it is offered.
        FileDownloadHandler.executeScript(FileDownloadHandler.registerFile(name));
        return new TObject().put("FILE", file.toString()).put("ROWS", rows);
    }
}
