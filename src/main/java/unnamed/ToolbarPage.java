package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolItem;

import shop.Widgets;
import shop.BasePage;
import shop.TaskRunner;
import tobject.TObject;
import tobject.TResult;

class ToolbarPage extends BasePage {

    final TObject settings;
    final EditorHost session;

    private static final String[] strings = decodeStrings();

    // Decodes the string table: each chunk is XOR-ed with a per-part key and a 7-entry mask.
    private static String[] decodeStrings() {
        String[] res = new String[11];
        int i = 0;
        String input = "";
        int n = "".length();
        int c = 30;
        int key = 19;
        int d = -1;
        boolean last = false;
        while (true) {
            d++;
            char[] chars = input.substring(d, d + c).toCharArray();
            int k = 0;
            do {
                chars[k] = (char) (chars[k] ^ (key ^ (k % 7 != 0 ? k % 7 != 1 ? k % 7 != 2 ? k % 7 != 3 ? k % 7 != 4 ? k % 7 != 5 ? '?' : '\u001e' : '`' : '\u0018' : '+' : 'k' : 'D')));
                k++;
            } while (k < chars.length);
            res[i++] = new String(chars).intern();
            d += c;
            if (d < n) {
                c = input.charAt(d);
                continue;
            }
            if (last)
                return res;
            input = "";
            n = "".length();
            c = ' ';
            d = -1;
            key = 16;
            last = true;
        }
    }

	ToolbarPage(EditorHost session, Composite parent, String[] strings, EnumSet flags, TObject settings) {
		super(parent, strings, flags);
		this.session = session;
		this.settings = settings;
	}

	@Override
	protected void createControls() {
		ToolItem openItem = addToolItem(strings[8]);
        openItem.addListener(SWT.Selection,
				(Listener & Serializable) e -> {
		            try {
						showResult(
		                        new ResultQuery(settings.get(strings[5]), session.service)
		                                .execute()
		                );
		            } catch (ServiceException ex) {
		                Widgets.showError(ex.getMessage());
		            }
		        });
		setPageSize(10);
	}

	@Override
	protected TResult fetchResult() {
		try {
			return session.service.query(settings.get(strings[7]));
		} catch (ServiceException ex) {
			return null;
		}
	}

	@Override
	protected String readField(TObject object, String name) {
		return object.get(name);
	}

	@Override
	protected void runDialog() {
		new TaskRunner(this, strings[3]).show();
	}

	@Override
	public void onDispose() {}

	@Override
	protected boolean accepts(TObject object) {
		return true;
	}

	@Override
	public void onLoaded(TObject object) {
	}

	@Override
	public void onSave(TObject object) {
	}

	@Override
	protected void bindControls(Composite handle, TObject object) {
	}

}
