/*
 * A lookup dialog that sends a prefixed query to a Session2, shows the raw reply in a read-only
 * text area and, on a full search, fills a result combo from reply lines that match a
 * case-insensitive pattern. Enter in the search box, choosing a history entry or pressing the
 * button all run runSearch, which clears the results and calls loadText with list building on.
 * Picking a result calls loadText again with the stored match, refreshing only the preview. All
 * display strings come from the static messages table, which the static initializer fills before
 * any field initializer or constructor uses it.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import shop.Widgets;
import shop.BaseDialog;
import shop.ComboField;
import shop.Fonts;
import shop.LabelField;
import shop.QueryBuilder;
import shop.TextField;
import shop.Widgets;

import tobject.TResult;

public class TextLookupDialog extends BaseDialog {

    private final Session2 source;
    private final String initialValue;

    private Text preview;

    /**
     * Matches equal to one of these entries are not added to the result list.
     */
    private final ArrayList<String> ignoredWords = new ArrayList<>(Arrays.asList(messages[15], messages[21]));

    private TextField searchBox;
    private LabelField statusLabel;
    private ComboField resultList;
    private final String title = messages[11];

    Composite container;

    /**
     * find() searches anywhere in a line and group() returns just the matched text, which becomes
     * both the item's data and the next query.
     */
    private final Pattern linePattern = Pattern.compile(messages[16], Pattern.CASE_INSENSITIVE);

    public TextLookupDialog(Session2 source, String initialValue) {
        super(messages[14], 920, 768);
        this.source = source;
        this.initialValue = initialValue;
    }

    /**
     * With includeData false only the preview is replaced; with true the reply is also scanned
     * line by line to add results and update the status label.
     */
    private void loadText(String value, boolean includeData) {

        String[] strings = getStrings();

        String v = source.request(messages[0] + value);

        if (includeData) {

            String[] lines = v.split("\n");

            for (int i = 0; i < lines.length; i++) {

                String line = lines[i];

                Matcher m = linePattern.matcher(line);

                // Indexes 0 to 6 are skipped even when they match, so a match on the seventh line
                // is ignored and one on the eighth is considered.
                if (m.find() && i > 6) {

                    String date = m.group();

                    String lineStart = String.valueOf(line.charAt(0));

                    if (lineStart.equals("") && !ignoredWords.contains(date)) {

                        String nextLine = lines[i + 1].trim();

                        String nextLineStart = "";

                        if (!nextLine.isEmpty()) {
                            nextLineStart = String.valueOf(nextLine.charAt(0));
                        }

                        // A non-blank following line is joined with one space, so "A" followed by
                        // "  B " becomes the item "A B".
                        String append = !nextLineStart.equals("") ? " " + nextLine : "";

                        resultList.getControl().add(line + append);
                        // Data is keyed by the displayed text so the selection listener can get
                        // the match back; two identical items share one key and the later match
                        // wins.
                        resultList.getControl().setData(line + append, date);
                    }
                }

                // stops after the first line when no shared strings are set
                if (strings == null) {
                    break;
                }
            }

            // The count suffix appears only when items exist, e.g. three items give messages[17]
            // followed by "3".
            String itemCount = resultList.getControl().getItemCount() > 0 ? messages[17] + resultList.getControl().getItemCount() + "" : "";

            resultList.setVisible(resultList.getControl().getItemCount() > 0);
            statusLabel.setVisible(resultList.getControl().getItemCount() > 0);
            statusLabel.getLabel().setText(messages[22] + itemCount);

            // Needed because the visibility of the list and label may have just changed.
            container.layout(true);
        }

        preview.setText(v);
    }

    private void runSearch() {
        String query = searchBox.getText();

        // Cleared first so the list holds only this search's results, as loadText only appends.
        resultList.getControl().removeAll();

        // The query is added to the search history and keyed by itself each time a search runs.
        searchBox.getCombo().add(query);
        searchBox.getCombo().setData(query, query);

        loadText(query, true);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite c = Widgets.createComposite(parent, 1);
        container = Widgets.createGrid(c, 3);

        String[] strings = getStrings();

        this.searchBox = new TextField(container, new QueryBuilder(new ArrayList<String>()).withValue("")
                .withDefaults()
                .withLabel(messages[10]));

        searchBox.getCombo().setData(initialValue);
        searchBox.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Both the main and keypad Enter keys start a search.
        searchBox.addListener(SWT.KeyDown, (Listener & Serializable) event -> {
            if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
                runSearch();
            }
        });

        searchBox.addListener(SWT.Selection, (Listener & Serializable) event -> {
            runSearch();
        });

        Button lookupButton = Widgets.createButton(container, messages[13]);

        lookupButton.addListener(SWT.Selection, (Listener & Serializable) event -> {
            runSearch();
        });

        statusLabel = new LabelField(container, title);

        resultList = new ComboField(container, TResult.EMPTY, "");

        resultList.getControl().addListener(SWT.Selection, (Listener & Serializable) event -> {
            // Reads back the match stored under the selected item's text and reloads the preview
            // without rebuilding the list.
            String date = (String) resultList.getControl().getData(resultList.getSelection());
            loadText(date, false);
        });

        resultList.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // An empty label fills a cell of the three-column grid.
        new LabelField(container, "");
        // Built on the outer composite, not the grid, so it sits below the controls and takes the
        // remaining space.
        preview = new Text(c, SWT.V_SCROLL | SWT.MULTI | SWT.READ_ONLY | SWT.BORDER);

        preview.setLayoutData(new GridData(GridData.FILL_BOTH));

        Font preferredFont = Fonts.CONSOLE3.getFont();
        preview.setFont(preferredFont);

        // The initial value becomes the first history entry and is selected before the first full
        // load runs.
        searchBox.getCombo().add(initialValue);
        searchBox.getCombo().setData(initialValue, initialValue);
        searchBox.select(0);

        loadText(initialValue, true);
        searchBox.setFocus();

        Widgets.adjustLayout(container, 1);

        Widgets.adjustButton(lookupButton, 1);

        // Only reached when setStrings was given null; loadText has then scanned at most one line.
        if (strings == null) {
            Widgets.showInfo("");
        }
        return c;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // do nothing
    }

    /**
     * Returning null together with the empty createButtonsForButtonBar leaves the dialog without a
     * button bar.
     */
    @Override
    protected Control createButtonBar(Composite parent) {
        return null;
    }

    /**
     * Replaces the table for every instance; a null table makes loadText stop after the first
     * line.
     */
    public static void setStrings(String[] table) {
        sharedStrings = table;
    }

    private static String[] sharedStrings;

    private static final String[] messages;

    public static String[] getStrings() {
        return sharedStrings;
    }

    // decodes the length-prefixed string table
    static {
        String[] decoded = new String[23];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // Makes the shared table non-null unless setStrings is later called with null.
        setStrings(new String[1]);
        int segmentLength = 2;
        int pos = -1;
        int mask = 73;
        boolean lastBlob = false;
        while (true) {
            pos++;
            // Each segment starts at pos and is segmentLength chars long; after it is read, the
            // char just past it gives the next segment's length.
            char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 105;
                        break;
                    case 1:
                        key = 80;
                        break;
                    case 2:
                        key = 2;
                        break;
                    case 3:
                        key = 71;
                        break;
                    case 4:
                        key = 99;
                        break;
                    case 5:
                        key = 51;
                        break;
                    default:
                        key = 35;
                        break;
                }
                // Each char is XORed with mask XOR a key picked by its index modulo 7, so the
                // eighth char reuses the first key.
                chars[j] = (char) (chars[j] ^ (mask ^ key));
                j++;
            } while (j < chars.length);
            // Decoded strings fill the table in order, so each index used in the class stands for
            // one segment's position.
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < blobLength) {
                segmentLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            // Starts the second pass with its own mask and a first segment length of 4; lastBlob
            // ends the loop when that pass runs out.
            blob = "";
            blobLength = "".length();
            segmentLength = 4;
            pos = -1;
            mask = 95;
            lastBlob = true;
        }
        messages = decoded;
    }
}
