package shop;

import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jdom2.Document;
import org.jdom2.Element;

import app.Startup;
import shop.func.HtmlFileSaver;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;

public class ExportDialog2 extends ResultDialog {

    private final BasePage dataSource;
    private final TResult rows;
    final TResult mainData = new TResult();
    final TResult extraData = new TResult();
    TabFolder tabFolder;
    private final String reportOwner;
    private final String reportTitle;
    private final String reportSubject;
    private ColumnPicker columnPicker;
    private final ArrayList<String> tabNames = new ArrayList<>(Arrays.asList(strings[17],strings[7],strings[11]));
    private TablePanel mainTable;
    private TablePanel extraTable;
    private String outputName = "";
    private static final String[] strings;
    

    // Decodes the string table from two encoded blobs.
    static {
        String[] decoded = new String[55];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char segmentLength = '\u0003';
        int position = -1;
        int key = 84;
        boolean secondBlob = false;
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 88;
                        break;
                    case 3:
                        mask = 67;
                        break;
                    case 4:
                        mask = 47;
                        break;
                    case 5:
                        mask = 54;
                        break;
                    default:
                        mask = 121;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < blobLength) {
                segmentLength = blob.charAt(position);
                continue;
            }
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            segmentLength = '\u0013';
            position = -1;
            key = 13;
            secondBlob = true;
        }
        strings = decoded;
    }

    public ExportDialog2(BasePage dataSource, TResult rows, String reportOwner,
            String reportTitle, String reportSubject) {
        
        super(strings[22]);
        this.dataSource = dataSource;
        this.rows = rows;
        this.reportOwner = reportOwner;
        this.reportTitle = reportTitle;
        this.reportSubject = reportSubject;
    }

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        String reportTitle = (!this.reportTitle.isEmpty()) ?
                this.reportTitle : "";
        setTitle(strings[48] + reportTitle);
        return contents;
    }
 
    private Composite createMainTab(Composite parent) {
        Composite composite = Widgets.grid(parent, 1);
        dataSource.fields.keySet().forEach(key -> {
            final String value = dataSource.fields.get(key).text.trim();
            if (!value.isEmpty() && !isExcludedColumn(key)) {
                mainData.addRow(key, value.replace("\n", " "));
            }
        });
        mainTable = new TablePanel(composite, mainData, strings[33], 10);
        mainTable.refresh();
        return composite;
    }

    private Composite createExtraTab(Composite parent) {
        ResultDialog[] list = BasePage.getPages();
        Composite composite = Widgets.grid(parent, 1);
        
        for (Map.Entry entry : dataSource.getEntries()) {
            extraData.addRow((String)entry.getKey(), ((Value) entry.getValue()).stringValue);
            if (list == null) {
                break;
            }
        }

        extraTable = new TablePanel(composite, extraData, strings[10], 10);
        extraTable.refresh();
        return composite;
    }

    @Override
    public void fillContent(Composite parent) {
        Composite composite = Widgets.createGrid(parent, 1);
        columnPicker = new ColumnPicker(composite, tabNames);

        tabFolder = new TabFolder(composite, SWT.NONE);
        tabFolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        TabItem tab = new TabItem(tabFolder, SWT.NONE);
        tab.setText(strings[54]);
        tab.setControl(createMainTab(tabFolder));
        if (!dataSource.getEntries().isEmpty()) {
            tab = new TabItem(tabFolder, SWT.NONE);
            tab.setText(strings[9]);
            tab.setControl(createExtraTab(tabFolder));
        }
    }

    private boolean isExcludedColumn(String col) {
        return col.equalsIgnoreCase(strings[4])
                || col.equalsIgnoreCase(strings[27])
                || col.equalsIgnoreCase(strings[21]);
    }

    @Override
    protected boolean checkInput() {
        if (activeRows().isEmpty()) {
            return false;
        }
        this.outputName = reportTitle.replaceAll(strings[41], "");
        String format = this.columnPicker.mode;
        if (format.equalsIgnoreCase(strings[25])) {
            exportCsv(activeRows());
        }
        if (format.equalsIgnoreCase(strings[36])) {
            exportXml(activeRows());
        }
        if (format.equalsIgnoreCase(strings[30])) {
            exportHtml(activeRows());
        }
        final String fileId = FileDownloadHandler.registerFile(outputName);
        FileDownloadHandler.executeScript(fileId);
        return true;
    }

    private String buildOutputPath(String ext) {
        final String filename = LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern(strings[24]))
                + "" + ext;
        outputName = outputName + filename;
        return Startup.backupDir + outputName;
    }

    private TResult activeResult() {
        return (tabFolder.getSelectionIndex() == 0) ? mainData : extraData;
    }

    private ArrayList<String> activeRows() {
        return (tabFolder.getSelectionIndex() == 0)
                ? mainTable.getSelectedValues() : extraTable.getSelectedValues();
    }

    private String cellText(TObject row, String colName) {
        String rawValue = row.get(colName);
        if (rawValue.contains(strings[43])
                || rawValue.contains(strings[5])) {
            
            rawValue = row.formatLong(colName);
        } else if (!isDateTime(rawValue)) {
            rawValue = dataSource.overrideValue(row, colName).isEmpty() ? rawValue
                    : dataSource.overrideValue(row, colName);
        }
        return rawValue;
    }

    private String formattedCell(TObject row, String colName) {
       
        String rawValue = row.get(colName);
        if (isDateTime(rawValue)) {
            return rawValue;
        } else if (rawValue.contains(strings[32])
                || rawValue.contains(strings[2])) {
            
            return row.formatLong(colName);
        }
        String formattedValue;
        
        formattedValue = dataSource.overrideValue(row, colName).isEmpty() ? row
                .get(colName) : dataSource.overrideValue(row, colName);

        if (formattedValue.equals("")) {
            return strings[52];
        }
        if (formattedValue.equals("")) {
            return strings[29];
        }

        if (!formattedValue.toLowerCase().contains(strings[12])
                && !formattedValue.toLowerCase().contains(strings[47])) {
            return formattedValue.replaceAll(strings[16], "\n");
        }
        return row.get(colName);
    }

    private ArrayList<String> headerNames(ArrayList<String> keys) {
        ArrayList<String> headerNames = new ArrayList<>();
        keys.forEach(key -> headerNames.add(activeResult()
                .getValue(strings[39], key, strings[1])));
        return headerNames;
    }

    private boolean writeCsv(String outputFile, ArrayList<String> headers,
            ArrayList<TObject> csvRows) {
        
        ResultDialog[] list = BasePage.getPages();
        FileWriter fw;
        try {
            fw = new FileWriter(outputFile);
        } catch (IOException e) {
            return false;
        }
        try {
            try (CSVPrinter printer = new CSVPrinter(fw,
                    CSVFormat.Builder.create().setRecordSeparator("\n").setDelimiter(';').build())) {
                printer.printRecord(headers);
                for (TObject tObject : csvRows) {
                    ArrayList<Object> values = new ArrayList<>();
                    for (Map.Entry entry : tObject) {
                        values.add(((Value) entry.getValue()).content);
                        if (list == null) {
                            break;
                        }
                    }
                    printer.printRecord(values);
                    if (list == null) {
                        return true;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    void exportCsv(final ArrayList<String> selectedKeys) {
        ResultDialog[] list = BasePage.getPages();
        final ArrayList<String> headers = headerNames(selectedKeys);
        
        ArrayList<TObject> csvRows = new ArrayList<>();
        for (TObject origin: rows) {
            TObject csvRow = new TObject();
            
            for (TObject mapping : activeResult())
            {
              String key = mapping.get(strings[39]);
              if (selectedKeys.contains(key)) {
                csvRow.put(key, formattedCell(origin, key));
              }
              if (list == null) break;
            }
            csvRows.add(csvRow);
            if (list == null) break;
        }
        
        writeCsv(buildOutputPath(strings[34]), headers, csvRows);
    }

    private boolean isDateTime(String date) {
        try {
            LocalDateTime.parse(date, DateTimeFormatter
                    .ofPattern(strings[53]));
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    private void exportHtml(final ArrayList<String> selectedKeys) {
        String content = renderHtml(selectedKeys, true);
        new HtmlFileSaver().save(content,
                buildOutputPath(strings[0]));
    }

    private Document createXmlDocument() {
        Document document = new Document();
        document.setRootElement(new Element(strings[49]));
        Element root = document.getRootElement();
        root.addContent(new Element(strings[8]).addContent(LocalDateTime.now()
                .format(Startup.dateFormatter)));
        root.addContent(new Element(strings[28])
                .addContent(reportOwner));
        root.addContent(new Element(strings[20])
                .addContent(reportTitle));
        root.addContent(new Element(strings[40])
                .addContent(reportSubject));
        return document;
    }

    private String renderHtml(final ArrayList<String> selectedKeys,
            boolean htmlTable) {
        
        ResultDialog[] list = BasePage.getPages();
        Document document = createXmlDocument();

        Element colHeaders = new Element(strings[42]);
        selectedKeys.forEach(key -> colHeaders.addContent(new Element(strings[31])
                .addContent(activeResult().getValue(strings[14], key,strings[15]))));
        document.getRootElement().addContent(colHeaders);

        Element contents = new Element(strings[13]);
        int rowId = 1;
        
        for (final TObject row: rows)
        {
          Element idRow = new Element(strings[38]);
          idRow.setAttribute(strings[51], Integer.toString(rowId++));
          for (TObject mapping : activeResult())
          {
            String key = mapping.get(strings[39]);
            if (selectedKeys.contains(key))
            {
              String value = cellText(row, key);
              Element idCell = new Element(strings[23]);
              idCell.addContent(value);
              if (value.length() < 25)
              {
                idCell.setAttribute(strings[45], strings[44]);
              }
              if (key.equalsIgnoreCase(strings[3]))
              {
                idCell.setAttribute(strings[50], strings[26]);
                idCell.setAttribute(strings[19], strings[37]);
              }
              idRow.addContent(idCell);
            }
            if (list == null) {
              break;
            }
          }
          contents.addContent(idRow);
          if (list == null) {
            break;
          }
        }
        document.getRootElement().addContent(contents);

        String xmlTemplate = htmlTable ? strings[18] : strings[46];
        return MyShop.transform(document,BasePage.class.getResourceAsStream(strings[35] + xmlTemplate));
    }

    void exportXml(final ArrayList<String> selectedKeys) {
        MyShop.writeFile(buildOutputPath(strings[6]),
                renderHtml(selectedKeys, false));
    }

}
