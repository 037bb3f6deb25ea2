/*
 * Provides a dialog that builds and saves a new entry for a given TObject. The constructor fills
 * the choice lists from the session, fillContent builds the widgets from those lists, and
 * checkInput copies widget values through matches into defaultObject before saving. fillContent
 * must run before matches or checkInput, because the combo and spinner fields are only assigned
 * there. Every attribute key and label comes from the strings12 table built in the static
 * initializer.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import tobject.TObject;

public class EntryEditorDialog extends shop.ItemEditor {

	/**
	 * Source object: its attributes are shown in the dialog and copied into the saved item, but it
	 * is never written to here.
	 */
	private final TObject entry;
	private final ArrayList<String> names = new ArrayList<String>();
	/**
	 * Seeded with one leading choice before loadLists appends object attributes.
	 */
	private final ArrayList<String> valueChoices = new ArrayList<String>(List.of(""));
	private final ArrayList<String> nameChoices = new ArrayList<String>(Arrays.asList(strings12[9], strings12[7], strings12[20]));
	private final ArrayList<String> modeChoices = new ArrayList<String>(Arrays.asList("", strings12[34], strings12[30]));

	private shop.ComboField typeCombo;

	private shop.ComboField nameCombo;

	private shop.ComboField valueCombo;

	private shop.SpinnerField countSpinner;

	private shop.ComboField modeCombo;

	public EntryEditorDialog(Session2 session, TObject entry) throws ServiceException {
		super(session);
		this.entry = entry;
		// Runs before fillContent, so the lists passed to the combos are already complete; a
		// ServiceException here aborts construction.
		loadLists();
		setTitle(strings12[21]);
		setMessage(strings12[10]);
		setResizable(true);
	}

	/**
	 * Collects one attribute from each object whose type matches either of two values, then keeps
	 * linked field names whose kind matches either of two other values.
	 */
	private void loadLists() throws ServiceException {
		for (TObject item: session.listObjects(true)) {
			String type = item.get(strings12[4]);
			if (type.equalsIgnoreCase(strings12[1]) || type.equalsIgnoreCase(strings12[2])) {
				valueChoices.add(item.get(strings12[6]));
			}
		}
		for (TObject item: session.listLinks(entry.get(strings12[3]), entry.get(strings12[15]))) {
			String fieldName = item.get(strings12[32]);
			// Each link costs one extra findObject lookup.
			TObject field = session.findObject(fieldName);
			String typeName = field.get(strings12[12]);
			String kind = field.get(strings12[25]);
			// The type exclusion is tested first, so an excluded field is dropped whatever its
			// kind.
			if (typeName.equalsIgnoreCase(strings12[29]))
				continue;
			if (kind.equalsIgnoreCase(strings12[26]) || kind.equalsIgnoreCase(strings12[14]))
				names.add(fieldName);
		}
	}

	@Override
	public void fillContent(Composite parent) {
		Composite pane = shop.Widgets.createGrid(parent, 2);
		new shop.TextField2(pane, strings12[28], entry.get(strings12[35]));
		new shop.TextField2(pane, strings12[16], entry.get(strings12[13]));
		new shop.TextField2(pane, strings12[17], entry.get(strings12[19]));
		nameCombo = new shop.ComboField(pane, strings12[22], names, "");
		valueCombo = new shop.ComboField(pane, strings12[11], valueChoices, "");
		typeCombo = new shop.ComboField(pane, strings12[27], nameChoices, strings12[5]);
		// Starts at 1 and is bounded to 1 through 999.
		countSpinner = new shop.SpinnerField(pane, strings12[0], 1, 1, 999);
		modeCombo = new shop.ComboField(pane, strings12[18], modeChoices, "");
	}

	/**
	 * The first key is written before the required check, so a rejected nameCombo leaves item
	 * partly updated and returns false.
	 */
	@Override
	protected boolean matches(TObject item) {
		item.put(strings12[15], entry.get(strings12[15]));
		if (!checkRequired(nameCombo)) {
			return false;
		}
		item.put(strings12[33], nameCombo.getValue());
		item.put(strings12[36], valueCombo.getValue());
		item.put(strings12[23], countSpinner.getValue());
		item.put(strings12[8], typeCombo.getValue());
		item.put(strings12[24], entry.get(strings12[3]));
		item.put(strings12[31], modeCombo.getValue());
		return true;
	}

	/**
	 * Returns true only after saveEntry succeeds; on ServiceException it shows the message, sets
	 * no result and returns false.
	 */
	@Override
	protected boolean checkInput() {
		if (!matches(defaultObject)) {
			return false;
		}
		try {
			setResult(session.saveEntry(defaultObject));
			return true;
		} catch (ServiceException ex) {
			shop.Widgets.showError(ex.getMessage());
		}
		return false;
	}

	private static final String[] strings12;

	// Decodes the string table from its two encoded blocks.
	static {
		String[] decoded = new String[37];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Within a block, pos steps past each segment and the char right after it gives the next
		// length. With 13: the segment is substring(0, 13), pos becomes 13, charAt(13) is the next
		// length and the next segment starts at 14.
		char segmentLength = '\r';
		int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + segmentLength), 44);
			if ((pos += segmentLength) >= dataLength)
				break;
			segmentLength = data.charAt(pos);
		}
		data = "";
		dataLength = "".length();
		segmentLength = '\t';
		pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + segmentLength), 16);
			if ((pos += segmentLength) >= dataLength)
				break;
			segmentLength = data.charAt(pos);
		}
		strings12 = decoded;
	}

	/**
	 * Each char is XORed with key ^ mask, where the mask cycles by index % 7. With key 44, index 8
	 * uses mask 112, so 44 ^ 112 = 92. The segment needs at least one char, since the body runs
	 * before the length test.
	 */
	private static String decode(String segment, int key) {
		char[] chars = segment.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 103;
					break;
				case 1:
					mask = 112;
					break;
				case 2:
					mask = 122;
					break;
				case 3:
					mask = 54;
					break;
				case 4:
					mask = 76;
					break;
				case 5:
					mask = 53;
					break;
				default:
					mask = 33;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		// Interning lets equal decoded strings share one instance.
		return new String(chars).intern();
	}
}
