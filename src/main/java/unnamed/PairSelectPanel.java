/*
 * Edits one item field through two combo boxes that exclude each other: the left lists the
 * session's items, the right a list loaded from settings. Picking a non-empty value in one
 * disables the other, and picking the empty entry enables it again. On OK, checkInput fills
 * defaultObject through matches, then passes a stored entry to BranchHandler.parseValue and
 * applies the result, or shows a ServiceException as an error.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.ComboField;
import shop.FieldBase;
import shop.ItemEditor;

import tobject.TObject;

public class PairSelectPanel extends ItemEditor {

	/**
	 * The leading empty string is the entry the listeners treat as nothing picked.
	 */
	private final ArrayList<String> leftItems = new ArrayList<>(List.of(""));
	private final ArrayList<String> rightItems = new ArrayList<>(List.of(""));

	private FieldBase leftField;
	private FieldBase rightField;

	public PairSelectPanel(Session2 context) throws ServiceException {
		super(context);

		setWidth(480);
		setTitle(strings29[6]);
		setDescription(strings29[17]);

		rightItems.addAll(context.getSettings().loadList(strings29[1]));

		leftItems.addAll(context.getItems());
		// BranchHandler.parseValue reads the entries that mention the choice from the current list: the nodes
		context.setMode(Mode.NODESSHORT);
		setSaveOnOk(true);
	}

	@Override
	public void fillContent(Composite parent) {
		Composite grid = shop.Widgets.createGrid(parent, 2);
		leftField = new ComboField(grid, strings29[4], leftItems, "");
		// The intersection cast makes the lambda serializable. It reads rightField, assigned
		// below, which works because it only runs on a later selection.
		leftField.addListener(SWT.Selection, (Listener & Serializable) e -> {
			rightField.setEnabled(leftField.getValue().equals(""));
		});
		rightField = new ComboField(grid, strings29[16], rightItems, "");
		rightField.addListener(SWT.Selection, (Listener & Serializable) e -> {
			leftField.setEnabled(rightField.getValue().equals(""));
		});
	}

	@Override
	protected boolean matches(TObject item) {
		String value = "";
		// Left is checked last, so its value wins when both fields are usable; with neither usable
		// the empty string is stored.
		if (isFieldUsable(rightField)) {
			value = rightField.getValue();
		}
		if (isFieldUsable(leftField)) {
			value = leftField.getValue();
		}
		item.put(strings29[15], value);
		return true;
	}

	@Override
	protected boolean checkInput() {
		if (!matches(defaultObject)) {
			return false;
		}
		try {
			applyResult(BranchHandler.parseValue(defaultObject.get(strings29[8])));
			return true;
		} catch (ServiceException e) {
			// Whatever showError returns becomes the result of checkInput.
			return shop.Widgets.showError(e.getMessage());
		}
	}

	// @formatter:off
	// fmt:off
	private static final String[] strings29;
	// Decodes the string table: two passes of length-prefixed chunks, each XORed with a pass seed and a 7-value mask.
	static {
		String[] strings = new String[18];
		int idx = 0;
		String obscured = "";
		int len = obscured.length();
		int chunkLen = 11;
		int seed = 72;
		int pos = -1;
		boolean secondPass = false;
		while (true) {
			// Starting at -1 puts the first chunk at index 0; later increments skip the length
			// character.
			pos++;
			char[] shardChars = obscured.substring(pos, pos + chunkLen).toCharArray();
			int i = 0;
			do { int mask; switch (i % 7) { case 0: mask = 104; break;case 1: mask = 57; break;case 2: mask = 50; break;case 3: mask = 25; break;case 4: mask = 100; break;case 5: mask = 75; break;default: mask = 90; } shardChars[i] = (char) (shardChars[i] ^ (seed ^ mask)); i++; } while (i < shardChars.length);
			strings[idx++] = new String(shardChars).intern();
			pos += chunkLen;
			if (pos < len) {
				chunkLen = obscured.charAt(pos);
				continue;
			}
			if (secondPass) {
				break;
			}
			// The second pass restarts with its own text, first length and seed, filling the slots
			// after the first pass's strings.
			obscured = "";
			len = obscured.length();
			chunkLen = 12;
			pos = -1;
			seed = 113;
			secondPass = true;
		}
		strings29 = strings;
	}
// fmt:on
// @formatter:on
}
