/*
 * Builds an editor whose combo boxes, checkbox and row table fill an item for
 * BranchHandler.convert. At construction, loadSources puts branches that pass a type and state
 * filter into two parallel lists: labels shown in the source combo, and ids kept aside. Both lists
 * start with an empty entry. Choosing a source maps the combo index back to its id, reloads that
 * source's rows and pushes them into the table. On OK, matches copies the field values into
 * defaultObject, and checkInput converts it and applies the result, showing any ServiceException
 * as an error.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Answer;
import shop.CheckField;
import shop.ComboField;
import shop.FieldBase;
import shop.ItemEditor;
import shop.ResultDialog;
import shop.TablePanel;

import tobject.TObject;

public class RowSourcePanel extends ItemEditor {

	private final ArrayList<String> columnNames;
	private final ArrayList<String> sourceLabels;
	private final ArrayList<String> sourceIds;
	private final ArrayList<String> tableRows;
	private final ArrayList<String> optionLabels;

	private ComboField nameField;
	private CheckField enabledBox;
	private ComboField sourceField;
	private TablePanel rowTable;
	private ComboField modeField;

	public RowSourcePanel(Session2 context) throws ServiceException {
		super(context);

		// Seven fixed choices for the name combo; its initial value is given in fillContent.
		columnNames = new ArrayList<>(Arrays.asList(strings31[37], strings31[1], strings31[20], strings31[9], strings31[4], strings31[0], strings31[35]));
		// sourceLabels and sourceIds must keep the same length and order, because the combo's
		// selected index is used directly as an index into sourceIds.
		sourceLabels = new ArrayList<>(List.of(""));
		sourceIds = new ArrayList<>(List.of(""));
		tableRows = new ArrayList<>();
		optionLabels = new ArrayList<>(Arrays.asList(strings31[8], strings31[27]));

		loadSources();

		setTitle(strings31[24]);
		setDescription(strings31[36]);
		setSaveOnOk(true);
	}

	private void loadSources() throws ServiceException {
		ResultDialog[] caches = SettingsPage3.getCacheHandles();
		for (TObject branch : BranchHandler.loadAll()) {
			String type = branch.get(strings31[22]);
			String state = branch.get(strings31[13]);
			// A branch is skipped when its type equals one value or its state equals either of two
			// others, all compared ignoring case.
			if (!type.equalsIgnoreCase(strings31[18])
					&& !state.equalsIgnoreCase(strings31[31])
					&& !state.equalsIgnoreCase(strings31[33])) {
				// Label and id are appended together to keep the lists aligned: with two passing
				// branches, sourceLabels is ["", A, B] and index 2 selects the second branch's id.
				sourceLabels.add(type);
				sourceIds.add(branch.get(strings31[29]));
			}
			if (caches == null) {
				break;
			}
		}
	}

	private void reloadRows() throws ServiceException {
		String id = sourceIds.get(sourceField.getSelectedIndex());
		// tableRows is cleared and refilled in place because it is the list given to the
		// TablePanel and passed again to setValues.
		tableRows.clear();
		ResultDialog[] caches = SettingsPage3.getCacheHandles();
		for (TObject row : BranchHandler.loadBySource(id)) {
			// Rows whose field equals a given value, ignoring case, are left out; each kept row
			// contributes another of its fields.
			if (!row.get(strings31[34]).equalsIgnoreCase(strings31[2])) {
				tableRows.add(row.get(strings31[7]));
			}
			if (caches == null) {
				break;
			}
		}
	}

	@Override
	public void fillContent(Composite parent) {
		Composite grid = shop.Widgets.createGrid(parent, 2);

		nameField = new ComboField(grid, strings31[10], columnNames, strings31[28]);
		enabledBox = new CheckField(grid, strings31[11], false);

		sourceField = new ComboField(grid, strings31[16], sourceLabels, "");
		// The handler uses rowTable, created further down, and only runs after fillContent has
		// finished.
		sourceField.addListener(SWT.Selection, (Listener & Serializable) e -> {
			try {
				reloadRows();
				rowTable.setValues(tableRows);
			} catch (ServiceException ex) {
				shop.Widgets.showError(ex.getMessage());
			}
		});

		modeField = new ComboField(grid, strings31[38], optionLabels, strings31[14]);

		// Spanning both columns of the two-column grid gives the table a row of its own.
		rowTable = new TablePanel(grid, tableRows, strings31[3], 10);
		rowTable.setHorizontalSpan(2);
	}

	@Override
	protected boolean matches(TObject item) {
		// Name and mode are written every time, while the checkbox, source and selected row are
		// written only when isFieldUsable allows it.
		item.put(strings31[23], nameField.getValue());
		if (isFieldUsable(enabledBox)) {
			item.put(strings31[5], enabledBox.getValue(Answer.YES_NO));
		}
		if (isFieldUsable(sourceField)) {
			item.put(strings31[30], sourceField.getValue());
		}
		if (isFieldUsable(rowTable)) {
			item.put(strings31[12], rowTable.getSelectedText());
		}
		item.put(strings31[25], modeField.getValue());
		return true;
	}

	@Override
	protected boolean checkInput() {
		if (!matches(defaultObject)) {
			return false;
		}
		try {
			applyResult(BranchHandler.convert(defaultObject));
			return true;
		} catch (ServiceException e) {
			return shop.Widgets.showError(e.getMessage());
		}
	}

	// @formatter:off
	// fmt:off
	private static final String[] strings31;
	// Decodes the string table: two passes of length-prefixed chunks, each XORed with a pass seed and a 7-value mask.
	static {
		String[] strings = new String[39];
		int idx = 0;
		String obscured = "";
		int len = obscured.length();
		int chunkLen = 9;
		int seed = 51;
		int pos = -1;
		boolean secondPass = false;
		while (true) {
			pos++;
			char[] shardChars = obscured.substring(pos, pos + chunkLen).toCharArray();
			int i = 0;
			do { int mask; switch (i % 7) { case 0: mask = 102; break;case 1: mask = 37; break;case 2: mask = 43; break;case 3: mask = 12; break;case 4: mask = 127; break;case 5: mask = 41; break;default: mask = 97; } shardChars[i] = (char) (shardChars[i] ^ (seed ^ mask)); i++; } while (i < shardChars.length);
			strings[idx++] = new String(shardChars).intern();
			pos += chunkLen;
			if (pos < len) {
				chunkLen = obscured.charAt(pos);
				continue;
			}
			if (secondPass) {
				break;
			}
			obscured = "";
			len = obscured.length();
			// The second pass restarts at index 0 of its own text with a new first length and
			// seed.
			chunkLen = 3;
			pos = -1;
			seed = 84;
			secondPass = true;
		}
		strings31 = strings;
	}
// fmt:on
// @formatter:on
}
