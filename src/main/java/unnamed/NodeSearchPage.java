/*
 * Builds a node search page on BasePage, with a header, a toolbar whose button opens a NodeDialog,
 * and a combo filter and a text filter placed on Shells.filterBar. Both filters call refresh when
 * selected. isValid keeps an object only if it passes the combo filter, then the text lookup, then
 * matchesAny over five fields. createDetail lays out a details button, the context's editors and a
 * grid of date and label rows. init stores the combo and text field on the shared FormModel, and
 * isValid reads them there, so init has to run before filtering.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;

import app.AppException;

import shop.BasePage;
import shop.ComboField;
import shop.DateFormats;
import shop.LabelField;
import shop.QueryBuilder;
import shop.TextField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

class NodeSearchPage extends BasePage {

    /**
     * Shared model that supplies the session, options, items and matcher, and receives the filter
     * widgets that init creates.
     */
    final FormModel context;

    NodeSearchPage(FormModel context, Composite parent, String[] items) {
        super(parent, items);
        this.context = context;
    }

    @Override
    protected void init() {
        initHeader();
        initToolBar();

        // The intersection cast with Serializable makes each listener lambda serializable.
        addToolItem(strings[3])
                .addListener(SWT.Selection, (Listener & Serializable) e -> new NodeDialog(context.session).open());

        context.combo = new ComboField(Shells.filterBar, strings[16], context.options, strings[14]);
        context.combo.addListener(SWT.Selection, (Listener & Serializable) e -> refresh());

        addSpacer();

        // The text field's query is built from the context items and limited to one field.
        QueryBuilder query = new QueryBuilder(context.items)
                .field(strings[26]);
        context.textField = new TextField(Shells.filterBar, query);
        context.textField.addListener(SWT.Selection, (Listener & Serializable) e -> refresh());
    }

    @Override
    protected TResult load() {
        try {
            // On AppException the message is shown and null is returned, so callers of load must
            // handle null.
            return context.session.fetchResult();
        } catch (AppException ex) {
            Widgets.showError(ex.getMessage());
            return null;
        }
    }

    @Override
    protected void openNodesShort() {
        context.session.setMode(Mode.NODESSHORT);
    }

    @Override
    protected void refreshNodes() {
        new NodeLoader(context, this, context.session).run();
    }

    @Override
    protected boolean isValid(TObject object) {
        // With nothing selected this step is skipped, so the combo filter then lets every object
        // through.
        if (context.combo.selectedCount() != 0) {
            boolean valid = object.valueEqualsAny(strings[5],
                    new String[]{context.combo.selectedValue()});
            if (!valid) return false;
        }

        if (!context.textField.isBlank()) {
            // An empty lookup result for the object's key and the typed text rejects the object.
            if (context.matcher.findRowByKeys(strings[12],
                    object.get(strings[12]), strings[18], context.textField.text()).isEmpty()) return false;
        }

        // Reached only by objects that passed both active filters.
        return matchesAny(object, new String[]{strings[24], strings[12], strings[27], strings[30], strings[11]});
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onSaved(TObject object) {
    }

    @Override
    public void submit(TObject object) {
        // The argument is ignored; the exporter's result is what onSaved receives.
        onSaved(new DataExporter(context.session, this).export());
    }

    @Override
    protected void createDetail(Composite parent, TObject object) {
        Composite container = createDetailArea(1);
        ToolBar toolBar = new ToolBar(container, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
        Widgets.createToolItem(toolBar, strings[31])
                .addListener(SWT.Selection, (Listener & Serializable) e -> new DetailDialog(context, object).open());
        // The context appends its editor items to the same toolbar, after the details button.
        context.addEditors(toolBar, object, this);

        // Two-column grid holding one date row, one date-time row and three label fields.
        Composite right = Widgets.createGrid(container, 2);
        DateFormats.addDateRow(context.session, right, object.get(strings[1]));
        DateFormats.addDateTimeRow(context.session, right, object.get(strings[20]));
        new LabelField(right, strings[23], object.get(strings[17]));
        new LabelField(right, strings[9], object.get(strings[15]));
        new LabelField(right, strings[19], object.get(strings[4]));
    }

    /**
     * Filled once by the static initializer, and read everywhere by fixed index.
     */
    private static final String[] strings;
    static {
        // Decodes the string table: the first block with key 68, the second with key 10
        String[] decoded = new String[34];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = 34;
        int pos = -1;
        int key = 68;
        boolean lastBlock = false;
        decryptLiteral:
        for (;;) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                // Each character is XORed with the block key and with a value that repeats every
                // seven positions.
                chars[index] ^= key ^ (index%7==2?117 : index%7==5?126 : index%7==3?57 : index%7==6?50 : index%7==0?92 : index%7==4?118 : 85);
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // The character after a chunk gives the length of the next chunk.
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break decryptLiteral;
            }
            // When the first block runs out, the second block is set up with its own key and first
            // chunk length, and lastBlock ends the loop after it.
            data = "";
            dataLength = "".length();
            chunkLength = 22;
            pos = -1;
            key = 10;
            lastBlock = true;
        }
        strings = decoded;
    }
}
