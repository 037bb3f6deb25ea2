package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.CounterBox;
import shop.LabelField;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

class ItemListView extends BasePage {

	final AppContext2 context;
	final TObject model;
	private static final String[] strings;

	// The texts of this page are stored encoded in two blocks and decoded once here
	static {
		String[] decoded = new String[32];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int partLength = '\n';
		int pos = -1;
		int key = 91;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 84;
						break;
					case 1:
						mask = 42;
						break;
					case 2:
						mask = 16;
						break;
					case 3:
						mask = 3;
						break;
					case 4:
						mask = 26;
						break;
					case 5:
						mask = 111;
						break;
					default:
						mask = 105;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = '\u0007';
			pos = -1;
			key = 63;
			lastBlock = true;
		}
		strings = decoded;
	}


    ItemListView(AppContext2 context, Composite c, String[] properties, TObject model) {
        super(c, properties);
		this.context = context;
		this.model = model;
    }


	/**
	 * Initialize controls of the UI
	 *
	 */
	@Override
	protected void init() {
		String role = model.get(strings[8]).toUpperCase();
		try {
			if (role.matches(strings[26])) {
				addToolButton(strings[29]).addListener(SWT.Selection,
						(Listener & Serializable) e -> new SettingsPage2(context.dataService, model).open());
				addToolButton(strings[11]).addListener(SWT.Selection,
						(Listener & Serializable) e -> new SettingsPanel2(context.dataService, model, this).open());
				addToolButton(strings[2]).addListener(SWT.Selection,
						(Listener & Serializable) e -> new ConnectionOptionsPage(context.dataService, model, this).open());
			}
		} catch (java.lang.IllegalArgumentException e) {
			throw e;
		}

		context.counter = new CounterBox(ShellHolder.content, strings[12], "").create();
		Widgets.setWidth(context.counter.getControl(), 40);


		buildTable();
		refresh();
	}


    /**
     * Get list of objects to populate the table
     *
     */
	@Override
	protected TResult loadResult() {
        try {
            return context.dataService.query(model.get(strings[23]));
        } catch (ServiceException ex) {
            Widgets.showError(ex.getMessage());
            return TResult.EMPTY;
        }
	}


	@Override
	protected void updateCount() {
        long count = rows().stream().filter(e ->
                e.isOneOf(strings[20], new String[]{strings[30]})).count();
        context.counter.setValue(String.valueOf(count));
        ShellHolder.content.layout();
	}


	@Override
	public String lookupValue(TObject object, String field) {
		try {
			if(field.equalsIgnoreCase(strings[24])){
				if(!object.isOneOf(strings[20], new String[]{strings[6]})) return "";
				else return object.get(strings[28]);
			}
		} catch (java.lang.IllegalArgumentException e) {
			throw e;
		}
		return super.lookupValue(object, field);
	}


	@Override
	protected boolean checkFields(TObject object) {
		return hasAllFields(object, new String[]{strings[10], strings[4], strings[19]});
	}


	@Override
	protected TObject newObject() {
		return context.dataService.createObject(strings[0]);
	}


	@Override
	protected void openDialog() {
		new ItemDialog(new AppContext(context.dataService, model), model).show();
	}


	@Override
	protected void populateFields(Composite c, TObject object) {
		Composite parent = getDetailsArea();
		new LabelField(parent, object.getLabel(strings[20]), object.get(strings[20]));
		new LabelField(parent, strings[31], object.get(strings[3]));
	}


	@Override
	public void onReset() {}


	@Override
	public void save(TObject object) {
        applyValue(new RunFlags(context.dataService, this).getResult());
	}


	@Override
	public void onUpdate(TObject object) {}


}
