/*
 * Provides a page that loads every record through the host's service and lets the user create,
 * apply, pick on start and delete entries, showing service errors in an error dialog. Labels and
 * field keys come from TEXTS, which is filled once when the class loads. TEXTS[0] is the field
 * read for an item's name and for its delete identifier. After a successful delete, refresh(true)
 * reloads the page, and apply passes its request's open result to refresh.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class ResultPanel3 extends BasePage {

    final EditorHost host;
    private static final String[] TEXTS;

    // Decodes the string table: two encoded blocks, each a run of length-prefixed segments
    static {
        // There are five slots, and count grows once per segment across both blocks, so more than
        // five segments in total would throw ArrayIndexOutOfBoundsException.
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\r';
        int pos = -1;
        int key = 10;
        boolean lastBlock = false;
        while (true) {
            // Starting pos at -1 means this first increment puts the first segment at index 0,
            // read with the preset segmentLength.
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 115;
                        break;
                    case 2:
                        mask = 48;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 77;
                        break;
                    default:
                        mask = 123;
                        break;
                }
                // Each char is XORed with the block key combined with a mask chosen by position
                // mod 7, so the same char decodes differently in each block.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            // The char just past a segment holds the next segment's length, and reaching
            // dataLength ends the block.
            if (pos < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Resets to the second block with its own key and first length; lastBlock makes the
            // loop stop after this block.
            data = "";
            dataLength = "".length();
            segmentLength = '\r';
            pos = -1;
            key = 114;
            lastBlock = true;
        }
        TEXTS = decoded;
    }

    ResultPanel3(EditorHost host, Composite parent, String[] strings) {
        super(parent, strings);
        this.host = host;
    }

    @Override
    protected void initialize() {
        addDefaultToolItems();
    }

    @Override
    protected TResult loadResult() {
        try {
            return host.service.loadAll();
        } catch (ServiceException ex) {
            Widgets.showError(ex.getMessage());
        }
        // Reached only when the service throws, after the error is shown, so callers must accept
        // null.
        return null;
    }

    @Override
    protected TObject getObject() {
        return host.service.createObject(TEXTS[1]);
    }

    @Override
    protected void showDialog() {
        new ListDialog(this, host.service).run();
    }

    @Override
    public String getString(TObject object, String keys) {
        return super.getString(object, keys);
    }

    @Override
    protected boolean isValid(TObject object) {
        // Every object passes validation.
        return true;
    }

    @Override
    public void onStart() {
        ListLoader loader = new ListLoader(host.service);
        // An item is selected only when the loader opens successfully.
        if (loader.open())
            selectItem(TEXTS[3], loader.getResult().get(TEXTS[0]));
    }

    @Override
    public void apply(TObject value) {
        refresh(new ApplyRequest(value, host.service).open());
    }

    @Override
    public void deleteItem(TObject item) {
        String name = item.getText(TEXTS[0]);
        // The prompt shows the item's text form, but the delete uses the raw value of the same
        // field.
        if (Widgets.confirm(TEXTS[2] + name)) {
            try {
                host.service.delete(item.get(TEXTS[0]));
                refresh(true);
            } catch (ServiceException ex) {
                Widgets.showError(ex.getMessage());
            }
        }
    }

    @Override
    protected void populate(Composite parent, TObject items) {
        Composite composite = Widgets.createGroup(parent, TEXTS[4], 1);
        host.fillSection(composite, items);
    }
}
