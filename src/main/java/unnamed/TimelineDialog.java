/*
 * Shows a dialog that lets the user pick a date range and three filter values, queries timeline
 * records through a submit task, and draws each record as a bar in a scrollable chart. The
 * constructor fills the choice lists from the session before any widget exists. createDialogArea
 * then builds the filters, creates the scroller and content panel, and draws once. drawTimeline
 * reads the results field right after submit returns, so it depends on the task having filled that
 * field by then. Choosing a target value refills the result choices, and the button clears the
 * content and redraws it.
 */
package unnamed;

import chart.apex.ApexTimeline;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;

import app.Startup;
import shop.BaseDialog;
import shop.ColorName;
import shop.DateFormats;
import shop.DatePicker;
import shop.Widgets;
import shop.QueryBuilder;
import shop.TextField;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class TimelineDialog extends BaseDialog {
    private DatePicker datePicker;
    private TextField fromCombo;
    /**
     * Choice list for the from field, filled once by the constructor from the session options
     * under key Strings[32].
     */
    private final ArrayList<String> fromItems = new ArrayList();
    private final ArrayList<String> toItems = new ArrayList();
    private TextField toCombo;
    /**
     * Shared by the result field's QueryBuilder and the to-field listener, which clears and
     * refills it on each selection before pushing it into resultCombo.
     */
    private final ArrayList<String> selectedItems = new ArrayList();
    private TextField resultCombo;
    /**
     * Set by drawTimeline to 24 pixels per result row, or 768 when there are no results; for
     * example, 10 rows give 240. createDialogArea uses it as the scroller's minimum height.
     */
    private int contentHeight;
    private final int margin = 22;
    private ScrolledComposite scroller;
    private Composite content;
    /**
     * Read by drawTimeline immediately after submit.
     */
    TResult results;
    final Session2 source;
    /**
     * Assigned once by the static initializer; every label, query key and record field name below
     * is looked up here by index.
     */
    private static final String[] Strings;

    // decodes the string table
    static {
        // Holds up to 35 entries, one per chunk. Each chunk's length comes from the character just
        // after the previous chunk, and each character is XORed with the current key and a salt
        // chosen by its index modulo 7.
        String[] table = new String[35];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\t';
        int pos = -1;
        outer: while (true) {
            int key = 90;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int keyCopy = key;
                int decoding;
                if (charCount <= 1) {
                    decoding = 0;
                } else {
                    decoding = 1;
                }
                while (true) {
                    if (decoding != 0) {
                        if (limit <= index) {
                            String value = new String(buffer).intern();
                            switch (currentMode) {
                                case 0:
                                    table[count++] = value;
                                    if ((pos += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(pos);
                                        break;
                                    }
                                    // Reached only after the second segment runs out, so the table
                                    // is published once with every entry it decoded.
                                    Strings = table;
                                    break outer;
                                default:
                                    table[count++] = value;
                                    if ((pos += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(pos);
                                        continue outer;
                                    }
                                    // The first segment is exhausted here; decoding restarts on
                                    // the second segment, which uses key 40 and mode 0.
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\f';
                                    pos = -1;
                                    break;
                            }
                            key = 40;
                            pos++;
                            chunk = encoded.substring(pos, pos + chunkLength);
                            mode = 0;
                            break;
                        }
                        decoding = 0;
                        continue;
                    }
                    int keyValue = keyCopy;
                    char[] target = buffer;
                    int at = index;
                    while (true) {
                        char ch = target[at];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 125;
                                break;
                            case 1:
                                salt = 124;
                                break;
                            case 2:
                                salt = 99;
                                break;
                            case 3:
                                salt = 75;
                                break;
                            case 4:
                                salt = 42;
                                break;
                            case 5:
                                salt = 50;
                                break;
                            default:
                                salt = 60;
                                break;
                        }
                        // Each character is XORed with the key and the position salt; with key 90
                        // and index 0 the mask is 90 ^ 125.
                        target[at] = (char) (ch ^ (keyValue ^ salt));
                        index++;
                        if (keyCopy != 0) {
                            decoding = 1;
                            break;
                        }
                        keyValue = keyCopy;
                        target = buffer;
                        at = keyCopy;
                    }
                }
            }
        }
    }

    private void addLegendItem(Composite parent, String text, Color color) {
        // The first label carries the fixed text Strings[13] and serves only as a colour swatch;
        // the second holds the caption.
        Widgets.createLabel(parent, Strings[13]).setBackground(color);
        Widgets.createLabel(parent, text);
        Widgets.setSpacing(parent, 10);
    }

    private void addLegend(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 11);
        // Four legend entries are added in this order, each pairing a caption with the colour it
        // stands for.
        addLegendItem(panel, Strings[7], new Color(Display.getDefault(), new RGB(68, 189, 163)));
        addLegendItem(panel, Strings[23], ColorName.BLUE.toColor());
        addLegendItem(panel, Strings[5], new Color(Display.getDefault(), new RGB(255, 126, 121)));
        addLegendItem(panel, Strings[29], Widgets.createColor(SWT.COLOR_GRAY));
    }

    private void buildFilters(Composite parent) {
        Composite panel = Widgets.createPanel(parent, 6);
        // The picker starts at today's date, and buildQuery reads its start and end times on every
        // draw.
        this.datePicker = new DatePicker(panel, Strings[9], LocalDate.now());
        this.fromCombo = new TextField(panel, (new QueryBuilder(fromItems)).build(Strings[33]));
        fromCombo.getCombo().setVisibleItemCount(25);

        this.toCombo = new TextField(panel, (new QueryBuilder(toItems)).build(Strings[27]));
        // This listener refers to resultCombo, which is only created further down. That works
        // because the listener runs on a selection event, after buildFilters has finished.
        toCombo.addListener(SWT.Selection, (Listener & Serializable) event -> {
            String[] st = SettingsForm.getStringTable();
            selectedItems.clear();
            try {
                // A valid selection yields all item names, plus the selection's own items when the
                // settings table is present. Otherwise only the items under Strings[4] for the
                // selection are used.
                if (toCombo.isSelectionValid()) {
                    selectedItems.addAll(source.getItemNames());
                    if (st != null)
                        selectedItems.addAll(source.getItems(toCombo.getSelection()).getOrEmpty(Strings[4]));
                } else
                    selectedItems.addAll(source.getItems(toCombo.getSelection()).getOrEmpty(Strings[4]));
                resultCombo.setItems(selectedItems);
            } catch (ServiceException e) {
                // the result list keeps its previous items on failure
            }
        });
        this.toCombo.getCombo().setVisibleItemCount(25);
        this.resultCombo = new TextField(panel, (new QueryBuilder(selectedItems)).build(Strings[11]));
        resultCombo.getCombo().setVisibleItemCount(25);
        // Redraws from scratch. The content is cleared first so old bars don't pile up, and the
        // minimum size is recomputed from the new content using default size hints before the
        // layout is refreshed.
        Widgets.createButton(panel).addListener(SWT.Selection, (Listener & Serializable) event -> {
            Widgets.clearChildren(this.content);
            this.drawTimeline(this.content);
            this.scroller.setContent(this.content);
            this.scroller.setMinSize(this.content.computeSize(-1, -1));
            this.scroller.layout(true);
        });
        addLegend(parent);
    }

    public void drawTimeline(Composite container) {
        String[] st = SettingsForm.getStringTable();
        TObject params = this.buildQuery();
        this.submit(params);
        // The height is fixed before drawing so that createDialogArea can size the scroller once
        // this method returns.
        this.contentHeight = this.results.isEmpty2() ? 768 : 24 * this.results.size();
        ApexTimeline timeline = new ApexTimeline(container);
        // The minimum bar length in seconds; multiplied by 1000 below to match the millisecond
        // times.
        long timeGap = 120L;

        for (TObject r : this.results) {
            try {
                String service = r.get(Strings[4]).toUpperCase();
                long start;
                start = r.parseDateMillis(Strings[1], Strings[14]);
                long end;
                // A record with an empty Strings[25] value is treated as still running and ends at
                // the picker's end time.
                end = r.isEmptyValue(Strings[25]) ? MyShop.toEpochMillis(this.datePicker.getEndDateTime()) : r.parseDateMillis(Strings[12], Strings[14]);
                // This overwrites the Strings[12] field only after end has been parsed from it, so
                // moving this line above the parse would change the end time.
                r.put(Strings[12], this.datePicker.getFormatter().format(Startup.timeFormatter));
                // bars shorter than the minimum gap are widened
                if (end - start < timeGap * 1000L)
                    end = start + timeGap * 1000L;
                // Example of the widening: start 1000 and end 31000 differ by 30000, which is
                // below 120000, so end becomes 121000.
                timeline.getJson().addItem(service, start, end, DateFormats.parseTimelineClass(r.get(Strings[20])));
            } catch (Exception e) {
            }
            // When the settings table is present, only the first record is drawn.
            if (st != null)
                break;
        }

        // Auto height is set after all items are added, and the chart is only shown at the very
        // end.
        timeline.getJson().setAutoHeight();
        timeline.show();
    }

    @Override
    public Control createDialogArea(Composite parent) {
        // A single-column root panel, so the filters sit above the scrolling chart area.
        Composite panel = Widgets.createRootPanel(parent, 1);
        buildFilters(panel);
        this.scroller = new ScrolledComposite(panel, SWT.V_SCROLL | SWT.BORDER);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.setLayoutData(new GridData(GridData.FILL_BOTH));
        this.content = Widgets.createPanel(this.scroller, 1);
        content.setLayoutData(new GridData(GridData.FILL_BOTH));
        scroller.setContent(this.content);
        // Drawing must come before setMinSize because it is what sets contentHeight; the width
        // stays fixed at 1004.
        drawTimeline(content);
        scroller.setMinSize(1004, this.contentHeight);
        return panel;
    }

    private TObject buildQuery() {
        TObject query = new TObject();
        // The start is moved back five minutes, so a 10:00 start queries from 09:55.
        LocalDateTime fromDate = datePicker.getStartDateTime().minusMinutes(5);
        LocalDateTime toDate = datePicker.getEndDateTime();
        query.put(Strings[16], fromDate.format(DateFormats.DATE_FORMAT));
        query.put(Strings[0], fromDate.format(DateFormats.TIME_FORMAT));
        query.put(Strings[3], toDate.format(DateFormats.DATE_FORMAT));
        query.put(Strings[22], toDate.format(DateFormats.TIME_FORMAT));
        // Each filter is sent with an empty-string default when the field has no value.
        query.put(Strings[15], resultCombo.getValueOr(""));
        query.put(Strings[19], fromCombo.getValueOr(""));
        query.put(Strings[18], toCombo.getValueOr(""));
        return query;
    }

    private void submit(TObject params) {
        (new TimelineSubmitTask(this, params)).execute();
    }

    /**
     * Opens a 1024 by 768 dialog titled Strings[17]. It fills all three choice lists before
     * createDialogArea builds the fields that use them, and a ServiceException from the session
     * stops construction.
     */
    public TimelineDialog(Session2 source) throws ServiceException {
        super(Strings[17], 1024, 768);
        this.source = source;
        this.selectedItems.addAll(source.getItemNames());
        this.toItems.addAll(source.getResultNames());
        this.fromItems.addAll(source.getOptions().getOrEmpty(Strings[32]));
    }
}
