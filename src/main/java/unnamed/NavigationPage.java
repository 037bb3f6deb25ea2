package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolItem;

import shop.Widgets;
import shop.BasePage;
import tobject.TObject;
import tobject.TResult;

class NavigationPage extends BasePage {

    final ManagerHost session;
	private static final String[] strings = decodeStrings();

	// Decodes the string table: each chunk is XOR-ed with a per-part key and a 7-entry mask.
	private static String[] decodeStrings() {
		String[] res = new String[14];
        int i = 0;
        String input = "";
        int n = "".length();
        int c = 22;
        int key = 10;
        int d = -1;
        boolean last = false;
        while (true) {
            d++;
            char[] chars = input.substring(d, d + c).toCharArray();
            int k = 0;
            do {
                chars[k] = (char) (chars[k] ^ (key ^ (k % 7 != 0 ? k % 7 != 1 ? k % 7 != 2 ? k % 7 != 3 ? k % 7 != 4 ? k % 7 != 5 ? 'K' : '7' : '\n' : '\u001f' : 'j' : 'r' : '\u0002')));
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
            c = 22;
            d = -1;
            key = 8;
            last = true;
        }
	}

	NavigationPage(ManagerHost session, Composite parent, String[] strings) {
        super(parent, strings);
        this.session = session;
    }

	@Override
    protected void createControls() {
		ToolItem managerOpenButton = addToolItem(strings[9]);
		managerOpenButton.addListener(SWT.Selection,
				(Listener & Serializable) e -> (new NodeDialog(session.service)).open());

        ToolItem settingsButton = addToolItem(strings[1]);
		settingsButton.addListener(SWT.Selection, (Listener & Serializable) event -> {
		            try {
		                new ConfigDialog(session.service).open();
		            } catch (ServiceException e) {
		                Widgets.showError(e.getMessage());
		            }
		        });
    }

	@Override
    protected TResult fetchResult() {
		try {
			return session.service.listAll();
		} catch (ServiceException ex) {
			Widgets.showError(ex.getMessage());
			return null;
		}
	}

	@Override
	protected TObject loadTarget() {
		return session.service.getObject(strings[7]);
	}

	@Override
	protected void runDialog() {
		(new ListDialog(this, session.service)).show();
	}

	@Override
	public void onDispose() {
	}

	@Override
	public String readField(TObject object, String name) {
		return super.readField(object, name);
	}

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
