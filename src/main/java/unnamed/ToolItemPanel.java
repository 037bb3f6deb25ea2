package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolItem;

import shop.BasePage;
import shop.TaskRunner;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class ToolItemPanel extends BasePage {

    final PanelHost host;
    final TObject settings;
    private static final String[] TEXTS;

    // Decodes the string table: two encoded blocks, each a run of length-prefixed segments
    static {
        String[] decoded = new String[11];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u000f';
        int pos = -1;
        int key = 95;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 30;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 6;
                        break;
                    default:
                        mask = 36;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\f';
            pos = -1;
            key = 11;
            lastBlock = true;
        }
        TEXTS = decoded;
    }

    ToolItemPanel(PanelHost host, Composite parent, String[] strings, EnumSet e, TObject defaultValue) {
        super(parent, strings, e);
        this.host = host;
        settings = defaultValue;
    }

    @Override
    protected void initialize() {
        ToolItem exportBtn = addToolItem(TEXTS[0]);
        exportBtn.addListener(SWT.Selection, (Listener & Serializable) e -> {
            try {
                refresh(new SaveRequest(settings.get(TEXTS[9]), host.service).open());
            } catch (ServiceException ex) {
                Widgets.showError(ex.getMessage());
            }
        });
        setMode(8);
    }

    @Override
    protected TResult loadResult() {
        try {
            return host.service.query(settings.get(TEXTS[10]));
        } catch (ServiceException ex) {
        }
        return null;
    }

    @Override
    protected void showDialog() {
        new TaskRunner(this, TEXTS[4]).run();
    }

    @Override
    protected boolean isValid(TObject selection) {
        return true;
    }

    @Override
    protected void populate(Composite self, TObject selection) {
    }

    @Override
    public void apply(TObject object) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void deleteItem(TObject result) {
    }

    @Override
    protected String getString(TObject object, String key) {
        return object.get(key);
    }
}
