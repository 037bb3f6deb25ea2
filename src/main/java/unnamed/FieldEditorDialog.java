package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.CheckField;

import tobject.TObject;

public class FieldEditorDialog extends shop.ItemEditor {

	private shop.TextField2 nameField;
	private final TObject entry;

	private CheckField yesNoBox;

	public FieldEditorDialog(Session2 session, TObject entry) {
		super(session);
		this.entry = entry;
		setWidth(800);
		setResizable(true);
		setMessage(strings13[11]);
		setTitle(strings13[4]);
	}

	@Override
	public void fillContent(Composite parent) {
		Composite pane = shop.Widgets.createPanel(parent, 2);
		new shop.TextField2(pane, strings13[2], entry.get(strings13[7]));
		nameField = new shop.TextField2(pane, strings13[8], entry.get(strings13[3]), 250).setRequired();
		yesNoBox = new CheckField(pane, strings13[5], false);
	}

	@Override
	protected boolean matches(TObject item) {
		if (!checkRequired(nameField)) {
			return false;
		}
		item.put(strings13[10], nameField.getValue());
		item.put(strings13[0], entry.get(strings13[7]));
		item.put(strings13[1], entry.get(strings13[6]));
		item.put(strings13[9], yesNoBox.getValue(app.Answer.YES_NO));
		return true;
	}

	@Override
	protected boolean checkInput() {
		if (!matches(defaultObject)) {
			return false;
		}
		try {
			setResult(session.saveField(defaultObject));
			return true;
		} catch (ServiceException ex) {
			shop.Widgets.showError(ex.getMessage());
		}
		return false;
	}

	private static final String[] strings13;

	// Decodes the string table from its two encoded blocks.
	static {
		String[] decoded = new String[12];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\t';
		int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + segmentLength), 109);
			if ((pos += segmentLength) >= dataLength)
				break;
			segmentLength = data.charAt(pos);
		}
		data = "";
		dataLength = "".length();
		segmentLength = '\u000e';
		pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + segmentLength), 45);
			if ((pos += segmentLength) >= dataLength)
				break;
			segmentLength = data.charAt(pos);
		}
		strings13 = decoded;
	}

	private static String decode(String segment, int key) {
		char[] chars = segment.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 25;
					break;
				case 1:
					mask = 69;
					break;
				case 2:
					mask = 54;
					break;
				case 3:
					mask = 62;
					break;
				case 4:
					mask = 20;
					break;
				case 5:
					mask = 111;
					break;
				default:
					mask = 42;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
