/*
 * Shows scan results as a page on top of BasePage. loadResult asks the host's service for the scan
 * result and, if that throws ServiceException, shows the message and hands back null. runTask
 * starts a TaskRunner with a class-level title string and the service's context. Every item passes
 * the filter, and the selection, change, close and detail hooks do nothing.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.Widgets;
import shop.BasePage;
import shop.TaskRunner;

import tobject.TObject;
import tobject.TResult;

class ScanPage extends BasePage {

    private final ScanContext host;

    /**
     * Decoded once, when the class is initialised, and then reused as the TaskRunner title on
     * every runTask call.
     */
    private static final String title = decode("");

    ScanPage(final ScanContext host, final Composite root,
            final String[] columns) {
        // the host is stored before the base constructor runs
        this.host = host;
        super(root, columns);
    }

    /** Restores a string that is kept XOR-encoded in the class file. */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            // The key repeats every seven characters. For example, index 9 gives 9 % 7 = 2, so
            // case 2 applies and the key is 122.
            switch (index % 7) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 17;
                    break;
                case 4:
                    key = 74;
                    break;
                case 5:
                    key = 19;
                    break;
                default:
                    key = 87;
                    break;
            }
            // The mask is 76 XOR key. XOR undoes itself, so running decode twice on a string gives
            // the input back.
            chars[index] = (char) (chars[index] ^ (76 ^ key));
        }
        // Interning returns the one shared String instance for equal text.
        return new String(chars).intern();
    }

    @Override
    protected void init() {
    }

    @Override
    protected TResult loadResult() {
        try {
            return host.service.queryScanResult();
        }
        catch (final ServiceException e) {
            // Callers get null in place of an exception, after the user has seen the error text.
            Widgets.showError(e.getMessage());
            return null;
        }
    }

    @Override
    protected void runTask() {
        new TaskRunner(this, title,
                host.service.getContext()).execute();
    }

    @Override
    public void onSelect(final TObject item) {
    }

    @Override
    public void onChange(final TObject item) {
    }

    @Override
    public void onClose() {
    }

    @Override
    protected boolean isAccepted(final TObject item) {
        // No item is filtered out.
        return true;
    }

    @Override
    protected void fillDetail(final Composite detail, final TObject item) {
    }
}
