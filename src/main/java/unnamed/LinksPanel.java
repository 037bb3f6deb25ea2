package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.LabelField;
import tobject.TObject;
import tobject.TResult;

class LinksPanel extends BasePage {
    final ChecksumPanel context;

    LinksPanel(ChecksumPanel context, Composite parent, String[] fields) {
        super(parent, fields);
        this.context = context;
    }

    @Override
    protected void buildPanel() {
        new ScanTask2(context, this).execute();
    }

    @Override
    protected void initListeners() {
        initToolbar();
        getButton(lookupStrings[13]).addListener(SWT.Selection, (Listener & Serializable) event -> new SettingsDialog2(context).open());
        getButton(lookupStrings[8]).addListener(SWT.Selection, (Listener & Serializable) event -> new ConfirmDialog(context).open());
        getButton(lookupStrings[6]).addListener(SWT.Selection, (Listener & Serializable) event -> new DetailsDialog(context)
                .open());
    }

    @Override
    protected void createControls(Composite parent, TObject object) {
        new LabelField(getContentArea(), lookupStrings[1], context.labels.get(object.get(lookupStrings[9])));
    }

    @Override
    protected TResult getResult() {
        return context.building ? context.thirdResult : context.context.readRecords();
    }

    @Override
    protected boolean canHandle(TObject object) {
        return containsAny(object, new String[]{lookupStrings[10], lookupStrings[14]});
    }

    @Override
    public String getValue(TObject object, String field) {
        if (field.equalsIgnoreCase(lookupStrings[16]))
            return formatFlag(object.valueEqualsAny(field, new String[]{lookupStrings[12]}));
        return super.getValue(object, field);
    }

    @Override
    protected Color getColor(TObject object, String field) {
        if (field.equalsIgnoreCase(lookupStrings[21]))
            return flagColor(object.valueEqualsAny(field, new String[]{lookupStrings[19]}));
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public void bindObject(TObject object) {

    }

    @Override
    public void unbindObject(TObject object) {

    }

    private static final String[] lookupStrings;

    // Decodes two packed sources of length-prefixed chunks into the string table
    static {
        String[] output = new String[23];
        int outIndex = 0;
        String encodedData = "";
        int dataLength = encodedData.length();
        int chunkLength = ' ';
        int position = -1;
        int baseKey = 123;
        boolean lastSource = false;

        while (true) {
            position++;
            char[] result = encodedData.substring(position, position + chunkLength).toCharArray();

            int k = 0;
            do {
                int keyLayer;
                switch (k % 7) {
                    case 0:
                        keyLayer = 92;
                        break;
                    case 1:
                        keyLayer = 61;
                        break;
                    case 2:
                        keyLayer = 111;
                        break;
                    case 3:
                        keyLayer = 93;
                        break;
                    case 4:
                        keyLayer = 87;
                        break;
                    case 5:
                        keyLayer = 96;
                        break;
                    default:
                        keyLayer = 67;
                        break;
                }
                result[k] = (char) (result[k] ^ (baseKey ^ keyLayer));
                k++;
            } while (k < result.length);

            output[outIndex++] = new String(result).intern();

            if ((position += chunkLength) < dataLength) {
                chunkLength = encodedData.charAt(position);
                continue;
            }
            if (lastSource) {
                break;
            }
            lastSource = true;
            encodedData = "";
            dataLength = encodedData.length();
            chunkLength = '\u0006';
            position = -1;
            baseKey = 13;
        }

        lookupStrings = output;
    }
}
