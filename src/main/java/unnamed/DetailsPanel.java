/*
 * Shows a panel built on BasePage that is tied to a ChecksumPanel. It starts a SummaryTask to fill
 * itself and takes its data from the context: either a result prepared while the context is
 * building, or history read through the context's own context. It formats one field as a time
 * value and leaves all other fields to the base class. It accepts every object, and its listener,
 * control and binding hooks do nothing.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.func.DateUtil;
import tobject.TObject;
import tobject.TResult;

class DetailsPanel extends BasePage {
    /**
     * Shared owner that supplies the building flag, the prepared result and the reader that
     * getResult uses.
     */
    final ChecksumPanel context;

    DetailsPanel(ChecksumPanel context, Composite parent, String[] fields) {
        super(parent, fields);
        this.context = context;
    }

    @Override
    protected void buildPanel() {
        // Hands both the context and this panel to the task before starting it.
        new SummaryTask(context, this).execute();
    }
    @Override
    protected void initListeners() {

    }

    @Override
    protected void createControls(Composite parent, TObject object) {

    }

    @Override
    protected TResult getResult() {
        // While context.building is true, returns the already prepared secondResult instead of
        // reading history.
        return context.building ? context.secondResult : context.context.readHistory();
    }

    @Override
    protected boolean canHandle(TObject object) {
        return true;
    }

    @Override
    public String getValue(TObject object, String field) {
        // The match ignores case; the raw value of a matching field goes through
        // DateUtil.formatTime.
        if (field.equalsIgnoreCase(key))
            return DateUtil.formatTime(object.get(field));
        return super.getValue(object, field);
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

    private static final String key;

    // Decodes the packed field name
    static {
        char[] result = "".toCharArray();
        int k = 0;
        do {
            int keyLayer;
            switch (k % 7) {
                case 0:
                    keyLayer = 69;
                    break;
                case 1:
                    keyLayer = 13;
                    break;
                case 2:
                    keyLayer = 64;
                    break;
                case 3:
                    keyLayer = 102;
                    break;
                case 4:
                    keyLayer = 59;
                    break;
                case 5:
                    keyLayer = 91;
                    break;
                default:
                    keyLayer = 88;
                    break;
            }
            // Each char is XORed with 125 combined with a layer chosen by position modulo 7, so
            // the layer pattern repeats every seven characters.
            result[k] = (char) (result[k] ^ (125 ^ keyLayer));
            k++;
        } while (k < result.length);

        key = new String(result).intern();
    }
}
