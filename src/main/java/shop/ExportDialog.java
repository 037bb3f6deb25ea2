/*
 * Builds a plain-text export of the owning table's rows and shows it in an editable text area,
 * either as an aligned table or as one labelled line per field. The constructor records header
 * labels and widths, then collects every row. The dialog area re-renders the shared rows, headers
 * and columnWidths state when the layout box or the selected-rows box is toggled. Widths only ever
 * grow, so a wide value seen once keeps its column wide after switching to selected rows. A copy
 * button puts the current text on the clipboard.
 */
package shop;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import tobject.TObject;
import tobject.TResult;

public class ExportDialog
        extends BaseDialog {

    /**
     * Cleared and refilled on every collect; each row maps upper-cased column keys to display
     * strings.
     */
    private final TResult rows = new TResult();
    private Text textArea;

    /**
     * Insertion order comes from measureColumns, and it doubles as the set of printable columns,
     * since excluded keys never enter it.
     */
    private final LinkedHashMap<String, Integer> columnWidths = new LinkedHashMap<>();

    /**
     * Keyed like a data row, so toText can print it as the first line.
     */
    private final TObject headers = new TObject();
    /**
     * Longest header label only, not the longest value; it aligns labels in the field-per-line
     * layout.
     */
    private int maxWidth = 0;

    final CheckedItemsAction owner;

    private static final String[] strings;

    // Decodes the string table: length-prefixed segments, each char XOR'd with a key and a rotating mask.
    static {
        String[] decoded = new String[24];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = '*';
        int pos = -1;
        int key = 108;
        boolean lastBlock = false;
        int[] masks = {94, 9, 110, 98, 72, 66, 31};
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < packedLength) {
                segmentLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = 7;
            pos = -1;
            key = 71;
            lastBlock = true;
        }
        strings = decoded;
    }

    public ExportDialog(final CheckedItemsAction owner) {
        // Header widths are measured before rows are collected, so header keys are the first
        // entries in columnWidths.
        super(strings[10], 1024, 600);
        this.owner = owner;
        measureColumns();
        collectRows(false);
    }

    /**
     * With selectedOnly, each selected TableItem's data becomes a row; otherwise every row the
     * owner holds is used.
     */
    private void collectRows(boolean selectedOnly) {
        TResult input;
        if (selectedOnly) {
            input = new TResult();
            for (TableItem it : owner.owner.getTable().getSelection()) input.add(((TObject) it.getData()));
        } else {
            input = owner.owner.getRows();
        }
        buildRows(input);
    }

    private void buildRows(TResult source) {
        rows.clearRows();
        for (TObject obj : source) {
            TObject row = new TObject();
            for (Map.Entry<String, Column> e : owner.owner.columns.entrySet()) {
                String key = e.getKey().toUpperCase();
                // A row gets no entry for a column its object lacks, so rows may have fewer keys
                // than the header.
                if (!obj.hasKey(key) || isExcludedColumn(key)) continue;
                String val = cellValue(obj, key);
                row.put(key, val);
                Integer len = val.length();
                if (!columnWidths.containsKey(key) || columnWidths.get(key) < len) columnWidths.put(key, len);
            }
            rows.add(row);
        }
    }

    private String cellValue(TObject obj, String key) {
        // Uses the owner's formatted value when there is one, otherwise the raw value; a formatted
        // value containing the table's string 19 falls back to the raw value.
        String v = owner.owner.formatValue(obj, key) == null ? obj.get(key): owner.owner.formatValue(obj, key);
        if (v.contains(strings[19])) v = obj.get(key);
        return v;
    }

    private boolean isExcludedColumn(String key) {
        // These three column names are left out of both headers and rows, with case ignored.
        return key.equalsIgnoreCase(strings[5]) ||
                key.equalsIgnoreCase(strings[21]) ||
                key.equalsIgnoreCase(strings[1]);
    }

    private void measureColumns() {
        for (Map.Entry<String, Column> e : owner.owner.columns.entrySet()) {
            String key = e.getKey().toUpperCase();
            if (isExcludedColumn(key)) continue;
            // An empty label falls back to the key, and newlines become spaces so each header fits
            // on one line.
            String hdr = e.getValue().label.isEmpty() ? key: e.getValue().label;
            hdr = hdr.replace("\n", " ");
            headers.put(key, hdr);
            Integer len = hdr.length();
            if (!columnWidths.containsKey(key) || columnWidths.get(key) < len) columnWidths.put(key, len);
            if (len > maxWidth) maxWidth = len;
        }
    }

    private String toText() {
        StringBuilder sb = new StringBuilder();
        TResult header = new TResult();
        header.add(headers);
        // The header row is printed first, then the data rows; cells appear in each row object's
        // own entry order.
        for (TObject obj : header.append(rows)) {
            for (Map.Entry<String, ?> e : obj) {
                String key = e.getKey();
                if (columnWidths.containsKey(key)) {
                    int width = columnWidths.get(key);
                    String val = obj.get(key);
                    // The field width is the column width plus three, so a column 5 wide is padded
                    // to 8, then a tab follows.
                    sb.append(String.format(strings[9] + "" + (width + 3) + "", val)).append("\t");
                }
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    private String toNumberedText() {
        StringBuilder sb = new StringBuilder();
        for (TObject obj : rows) {
            for (Map.Entry<String, ?> e : obj) {
                String key = e.getKey();
                if (columnWidths.containsKey(key)) {
                    // Each label is padded to maxWidth+1, followed by the separator string and the
                    // value, with a blank line between rows.
                    sb.append(String.format(strings[15] + "" + (maxWidth + 1) + "", headers.get(key)))
                            .append(strings[23]).append(obj.get(key)).append("\n");
                }
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = Widgets.createArea(parent, 1);
        Composite opts = Widgets.createRow(area, 7);

        // Checked by default, matching the initial toText render below.
        CheckField asTable = new CheckField(opts, strings[4], true);
        asTable.addEventListener(SWT.Selection, (Listener & Serializable) e -> {
            // textArea is only assigned further down this method, and these listeners run only on
            // later user events.
            textArea.setText(asTable.isChecked() ? toText(): toNumberedText());
            textArea.forceFocus();
        });

        Widgets.addSpacer(opts, 10);
        CheckField selectedOnly = new CheckField(opts, strings[2], false);
        selectedOnly.addEventListener(SWT.Selection, (Listener & Serializable) e -> {
            // Re-collects rows, then re-renders in whichever layout is checked.
            collectRows(selectedOnly.isChecked());
            textArea.setText(asTable.isChecked() ? toText(): toNumberedText());
            textArea.forceFocus();
        });

        Widgets.addSpacer(opts, 10);
        Widgets.createCopyButton(opts).addListener(SWT.Selection, (Listener & Serializable) e -> Widgets.copyToClipboard(textArea.getText()));

        // Created after the option row so it sits below it and fills the remaining space.
        textArea = new Text(area, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
        textArea.setText(toText());
        textArea.setLayoutData(new GridData(GridData.FILL_BOTH));
        textArea.forceFocus();
        textArea.setFont(Fonts.CONSOLE1.font());

        return area;
    }

}
