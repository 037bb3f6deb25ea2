/*
 * A page for searching records by a text filter and a date range, showing the chosen record's
 * details and starting an export. init builds a text field and two date pickers whose listeners
 * write into the shared model. getResult later reads the model's dates to query the data source.
 * canEdit filters rows by the text field's current text, so it relies on init having run first.
 * buildFields lays the record out in two grids with a bottom section that spans both.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.AppException;
import app.Startup;
import shop.BasePage;
import shop.DatePicker;
import shop.QueryBuilder;
import shop.LabelField;
import shop.TextField;
import shop.Widgets;
import shop.func.DateUtil;

import tobject.TObject;
import tobject.TResult;

class DateRangeDialog extends BasePage {
    /**
     * Shared state for the page: init stores the text field here, the pickers overwrite the dates,
     * and getResult, canEdit and the other methods read them back.
     */
    final DialogModel model;
    /**
     * Filled once by the static block below; entries are used by index as field labels and record
     * keys.
     */
    private static final String[] STRINGS;

    // Decodes the encoded string table: length-prefixed chunks, each XOR-masked per position.
    static {
        // Holds up to 49 entries, and count is the next free slot.
        String[] strings = new String[49];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\b';
        int pos = -1;
        int key = 81;
        boolean lastPart = false;
        int[] mask = {74, 28, 78, 83, 85, 43, 43};
        while (true) {
            // pos starts at -1, so this step lands on 0 at the start; after each chunk it steps
            // past the length character.
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                // The mask cycles every 7 positions and is combined with the current segment's
                // key.
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            // Interning lets equal entries share one instance.
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            // The character right after a chunk gives the next chunk's length.
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            // This starts the second segment with its own key and starting length; lastPart makes
            // the loop stop once that segment ends.
            data = "";
            dataLength = data.length();
            chunkLength = '\t';
            pos = -1;
            key = 47;
            lastPart = true;
        }
        STRINGS = strings;
    }

    DateRangeDialog(DialogModel model, Composite container, String[] titles, EnumSet buttons) {
        super(container, titles, buttons);
        this.model = model;
    }

    @Override
    protected void init() {
        prepare();

        model.textField = new TextField(Shells.searchPanel, new QueryBuilder(model.queryInfo).withLabel(STRINGS[20]));
        // Each selection on the text field refreshes the view with the new filter.
        model.textField.on(SWT.Selection, (Listener & Serializable) ev -> refresh());

        // LocalDate.from throws a DateTimeException if the model's value has no date.
        DatePicker startDate = new DatePicker(Shells.datePanel, STRINGS[45], LocalDate.from(model.startDate));
        // The start picker writes getStartValue back to the model, so the next getResult uses it;
        // the end picker below uses getEndValue.
        startDate.on(SWT.Selection, (Listener & Serializable) ev -> model.startDate = startDate.getStartValue());

        DatePicker endDate = new DatePicker(Shells.datePanel, STRINGS[28], LocalDate.from(model.endDate));
        endDate.on(SWT.Selection, (Listener & Serializable) ev -> model.endDate = endDate.getEndValue());

        // A selection anywhere on the date panel reloads the data.
        Widgets.getControl(Shells.datePanel).addListener(SWT.Selection, (Listener & Serializable) ev -> reload(true));
    }

    @Override
    protected TResult getResult() {
        try {
            // Both dates are formatted with the same shared formatter before the search.
            return model.dataSource.search("", model.startDate.format(Startup.dateFormatter), model.endDate.format(Startup.dateFormatter));
        } catch (AppException e) {
            // On failure the message is shown and null is returned, so callers must handle a null
            // result.
            Widgets.showError(e.getMessage());
            return null;
        }
    }

    @Override
    protected TObject loadTemplate() {
        return model.dataSource.getTemplate(STRINGS[46]);
    }

    @Override
    protected void execute() {
        new ExportTask2(this, model.dataSource).start();
    }

    @Override
    public String formatValue(TObject row, String key) {
        // Only the key matching this entry, ignoring case, gets date formatting; every other key
        // returns its raw value.
        if (key.equalsIgnoreCase(STRINGS[35])) {
            return DateUtil.formatDate(row.get(key));
        } else
            return row.get(key);
    }

    @Override
    public void onDispose() {

    }

    @Override
    public void apply(TObject template) {

    }

    @Override
    public void generate(TObject data) {
        // Builds a template from the data with TemplateBuilder2 and passes it to apply.
        apply(new TemplateBuilder2(model.dataSource, data).build());
    }

    /**
     * Reads model.textField, so it must not run before init has created it.
     */
    @Override
    protected boolean canEdit(TObject data) {
        // Rows pass the text filter when it is empty or matches; then the common filter decides.
        if (model.textField.isEmpty() || data.valueEqualsAny(STRINGS[22], new String[]{model.textField.getText()}))
            return matchesFilter(data, new String[]{STRINGS[43], STRINGS[0], STRINGS[22]});
        return false;
    }

    @Override
    protected void buildFields(Composite c, TObject result) {
        Composite area = getDetailArea();
        Composite left = Widgets.createGrid(area, 2);
        Composite right = Widgets.createGrid(area, 2);

        new LabelField(left, result.describeValue(STRINGS[8]), DateUtil.formatDate(result.get(STRINGS[8])));
        // The label comes from one key while the value comes from another; the same holds for
        // several rows below.
        new LabelField(left, result.describeValue(STRINGS[38]), result.get(STRINGS[22]));
        new LabelField(left, result.describeValue(STRINGS[16]), result.get(STRINGS[0]));
        new LabelField(left, result.describeValue(STRINGS[21]), result.get(STRINGS[24]));
        new LabelField(left, result.describeValue(STRINGS[25]), result.get(STRINGS[39]));
        new LabelField(left, result.describeValue(STRINGS[44]), result.get(STRINGS[33]));

        new LabelField(right, result.describeValue(STRINGS[47]), result.get(STRINGS[3]));
        new LabelField(right, result.describeValue(STRINGS[31]), result.get(STRINGS[40]));
        new LabelField(right, result.describeValue(STRINGS[41]), result.get(STRINGS[34]));
        new LabelField(right, result.describeValue(STRINGS[10]), result.get(STRINGS[12]));

        // These optional rows appear only when the record has the key tested above them.
        if (result.hasKey(STRINGS[42]))
            new LabelField(right, result.describeValue(STRINGS[29]), result.get(STRINGS[29]));

        if (result.hasKey(STRINGS[17]))
            new LabelField(right, result.describeValue(STRINGS[9]), result.get(STRINGS[9]));

        new LabelField(right, result.describeValue(STRINGS[36]), result.get(STRINGS[11]));

        // The bottom section spans both columns, so it sits beneath both grids.
        Composite bottom = Widgets.createSection(area, 2);
        Widgets.setSpan(bottom, 2);

        new LabelField(bottom, result.describeValue(STRINGS[26]), result.get(STRINGS[15]));
        new LabelField(bottom, result.describeValue(STRINGS[4]), result.get(STRINGS[43]));
    }
}
