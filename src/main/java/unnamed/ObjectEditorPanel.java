/*
 * Adapts the shared page base to the owner's client by building the view as a toolbar, a table and
 * a detail area. It fetches results and objects through owner.client, and it shows service
 * failures as error messages instead of passing them on. Formatting, colour and field layout are
 * all chosen by comparing keys with entries of TABLES. The static initializer fills those entries
 * when the class is initialized, before any instance method can read them.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import tobject.TObject;
import tobject.TResult;

class ObjectEditorPanel extends shop.BasePage {

	final SessionHolder	owner;

	ObjectEditorPanel(SessionHolder owner, Composite parent, shop.ChoiceList choices) {
		super(parent, choices);
		this.owner = owner;
	}

	@Override
	protected void initView() {
		buildToolbar();
		buildTable();
		buildDetailArea();
	}

	@Override
	protected TResult fetchResult() {
		try {
			// On a ServiceException the message is shown and null is returned, so the caller gets
			// no result.
			return owner.client.query();
		} catch (ServiceException ex) {
			shop.Widgets.showError(ex.getMessage());
			return null;
		}
	}

	@Override
	protected TObject fetchObject() {
		return owner.client.getObject(TABLES[2]);
	}

	@Override
	protected void openEditor() {
		new EditorDialog(this, owner.client).open();
	}

	@Override
	protected void toggleAdmins() {
		owner.client.toggle(SettingKeys.ADMINS);
	}

	@Override
	protected boolean isEditable(TObject table) {
		// The same two entries, 18 and 14, supply the first two values shown in buildFields.
		return hasValues(table, new String[] { TABLES[18], TABLES[14] });
	}

	@Override
	public String formatValue(TObject table, String key) {
		// The checks run in order and the first match wins, so a key matching the pattern in entry
		// 39 is always date-formatted even if it also equals entry 35 or 37.
		if (key.matches(TABLES[39]))
			return shop.func.DateUtil.format(table.get(key));
		if (key.equalsIgnoreCase(TABLES[35]) && !table.isNull(key))
			return table.isOneOf(key, new String[] { "" }) ? TABLES[11] : table.get(key) + TABLES[20];
		if (key.equalsIgnoreCase(TABLES[37])) {
			return table.get(key).toUpperCase();
		}
		return super.formatValue(table, key);
	}

	@Override
	protected Color getHighlightColor(TObject table, String key) {
		if (key.equalsIgnoreCase(TABLES[42])) {
			if (table.getBool(key))
				return shop.Widgets.getColor(SWT.COLOR_CYAN);
		}
		// Null means no highlight, so only key 42 with a true value is coloured cyan.
		return null;
	}

	@Override
	protected Color getAlertColor(TObject table, String key) {
		if (key.equalsIgnoreCase(TABLES[3])) {
			if (table.getBool(key))
				return shop.Widgets.getColor(SWT.COLOR_RED);
		}
		// Only key 3 with a true value gets red, and every other case returns null.
		return null;
	}

	@Override
	public void validate() {
		try {
			SettingsTabs tabs = new SettingsTabs(owner.client);
			if (tabs.openDialog()) {
				TObject obj = tabs.getSelection();
				// The row is found by comparing entry 18 of the selected object with the same
				// column in the table.
				selectRow(TABLES[18], obj.get(TABLES[18]));
			}
		} catch (ServiceException ex) {
			shop.Widgets.showError(ex.getMessage());
		}
	}

	@Override
	public void applyChanges(TObject table) {
		try {
			// The page runs with the given table, and its result replaces the shown data. On
			// failure nothing is refreshed.
			refresh(new SettingsPage(table, owner.client).run());
		} catch (ServiceException ex) {
			shop.Widgets.showError(ex.getMessage());
		}
	}

	@Override
	public void runCommand(TObject table) {
		// Unlike the other actions, this one has no ServiceException handler here.
		refresh(new ActionTask(owner.client, this).run());
	}

	@Override
	protected void buildFields(Composite parent, TObject table) {
		// Three two-column grids sit side by side as label/value pairs.
		Composite twins = createColumns(3);

		Composite twin1 = shop.Widgets.createGrid(twins, 2);

		Composite twin2 = shop.Widgets.createGrid(twins, 2);

		Composite twin3 = shop.Widgets.createGrid(twins, 2);

		new shop.LabelField(twin1, table.getLabel(TABLES[6]), table.get(TABLES[18]));
		new shop.LabelField(twin1, table.getLabel(TABLES[41]), table.get(TABLES[14]));
		shop.LabelField admins = new shop.LabelField(twin1, table.getLabel(TABLES[10]), table.get(TABLES[10]));
		// A true admin flag turns the value text red.
		if (table.getBool(TABLES[10]))
			admins.getValueLabel().setForeground(shop.ColorName.RED.toColor());
		new shop.LabelField(twin1, table.getLabel(TABLES[5]), table.isOneOf(TABLES[5], new String[] { "" }) ? TABLES[34] : table.get(TABLES[5]));

		// Here the label comes from entry 4 while the value is read from entry 1.
		new shop.LabelField(twin1, table.getLabel(TABLES[4]), table.get(TABLES[1]));

		new shop.LabelField(twin2, table.getLabel(TABLES[28]), table.get(TABLES[23]));
		// Each optional field appears only when the table contains a separate marker entry, for
		// example entry 32 gating the field of entry 13.
		if (table.contains(TABLES[32]))
			new shop.LabelField(twin2, table.getLabel(TABLES[13]), !table.isOneOf(TABLES[13], new String[] { TABLES[26] }));
		if (table.contains(TABLES[36]))
			new shop.LabelField(twin2, table.getLabel(TABLES[31]), table.get(TABLES[31]));
		if (table.contains(TABLES[9]))
			new shop.LabelField(twin2, table.getLabel(TABLES[38]), table.get(TABLES[38]));
		if (table.contains(TABLES[24]))
			new shop.LabelField(twin2, table.getLabel(TABLES[43]), table.get(TABLES[43]));

		if (table.contains(TABLES[15]))
			new shop.LabelField(twin3, table.getLabel(TABLES[30]), table.get(TABLES[30]));
		new shop.LabelField(twin3, table.getLabel(TABLES[42]), table.getBool(TABLES[42]));
		if (table.contains(TABLES[0]))
			new shop.LabelField(twin3, table.getLabel(TABLES[8]), table.get(TABLES[8]));
		// The label is taken from entry 25 but the flag shown is entry 40.
		new shop.LabelField(twin3, table.getLabel(TABLES[25]), table.getBool(TABLES[40]));
		if (table.contains(TABLES[33]))
			new shop.LabelField(twin3, table.getLabel(TABLES[16]), table.getBool(TABLES[16]));

		Composite timeStamps = shop.Widgets.createGrid(twins, 2);
		// A span of 3 matches the three columns of twins.
		shop.Widgets.setSpan(timeStamps, 3);

		new shop.LabelField(timeStamps, table.getLabel(TABLES[19]), table.get(TABLES[22]));
		new shop.LabelField(timeStamps, table.getLabel(TABLES[27]), table.get(TABLES[12]));
		new shop.LabelField(timeStamps, table.getLabel(TABLES[29]), table.get(TABLES[7]));
		new shop.LabelField(timeStamps, table.getLabel(TABLES[21]), table.get(TABLES[17]));
	}

	private static final String[] TABLES = new String[44];
	// Decodes the packed string table: two packed parts, chunks prefixed by their length.
	static {
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 12;
		int offset = -1;
		int seed = 28;
		boolean lastPart = false;
		while (true) {
			offset++;
			// offset starts at -1 and is raised first, so the first chunk begins at 0 and later
			// chunks skip their length character.
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				// The key cycles through seven values by position; with seed 28, position 8 gives
				// 8 % 7 = 1, key 123, and mask 28 ^ 123 = 103.
				switch (index % 7) {
				case 0:
					key = 69;
					break;
				case 1:
					key = 123;
					break;
				case 2:
					key = 124;
					break;
				case 3:
					key = 91;
					break;
				case 4:
					key = 47;
					break;
				case 5:
					key = 76;
					break;
				default:
					key = 12;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			} while (index < chars.length);
			TABLES[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < packedLength) {
				// The character after each chunk is the length of the next one.
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastPart)
				break;
			// After the first part runs out, the second part is read with its own first length and
			// seed. After that part the loop ends.
			packed = "";
			packedLength = packed.length();
			chunkLength = 11;
			offset = -1;
			seed = 24;
			lastPart = true;
		}
	}
}
