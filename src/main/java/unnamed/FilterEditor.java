package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Answer;

import shop.CheckField;
import shop.ComboField;
import shop.FieldBase;
import shop.ItemEditor;
import shop.TablePanel;
import shop.TextField2;

import tobject.TObject;

public class FilterEditor extends ItemEditor {
	private final String initialValue;
	private final java.util.ArrayList<String> comparators = new java.util.ArrayList<>(
			java.util.Arrays.asList(STRINGS[21], STRINGS[2]));
	private final java.util.ArrayList<String> fieldNames = new java.util.ArrayList<>(
			java.util.List.of(""));
	private final java.util.ArrayList<String> fieldLabels = new java.util.ArrayList<>(
			java.util.List.of(""));
	private final java.util.ArrayList<String> valueChoices = new java.util.ArrayList<>();
	private final java.util.ArrayList<String> operatorOptions = new java.util.ArrayList<>(
			java.util.List.of(""));
	private final java.util.ArrayList<String> listValues = new java.util.ArrayList<>();
	private ComboField mainCombo;
	private TablePanel listField;
	private CheckField negated;
	private ComboField fieldCombo;
	private CheckField enabled;
	private TablePanel selectedValues;
	private FieldBase textField;
	private ComboField operatorCombo;
	private CheckField caseSensitive;
	private CheckField allowEmpty;
	private static final String[] STRINGS;

	// Decodes the string table used for labels and keys.
	static {
		String[] decoded = new String[49];
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\u000b';
		int position = -1;
		outer: while (true) {
			int key = 66;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				int mode = pass;
				int modeCopy = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int salt = key;
				int ready;
				if (charCount <= 1) {
					ready = 0;
				} else {
					ready = 1;
				}
				while (true) {
					if (ready != 0) {
						int pendingLimit = limit;
						char[] pendingBuffer = buffer;
						int pendingSalt = salt;
						limit = pendingLimit;
						if (pendingLimit <= index) {
							String text = new String(buffer).intern();
							int finalLimit = limit;
							switch (mode) {
								case 0:
									decoded[count++] = text;
									if ((position += chunkLength) < sourceLength) {
										chunkLength = source.charAt(position);
										break;
									}
									STRINGS = decoded;
									break outer;
								default:
									decoded[count++] = text;
									if ((position += chunkLength) < sourceLength) {
										chunkLength = source.charAt(position);
										continue outer;
									}
									source = "";
									sourceLength = "".length();
									chunkLength = '\u0002';
									position = -1;
									break;
							}
							key = 105;
							position++;
							chunk = source.substring(position, position + chunkLength);
							pass = 0;
							break;
						}
						ready = 0;
						continue;
					}
					int currentSalt = salt;
					char[] target = buffer;
					int charPosition = index;
					while (true) {
						char[] output = target;
						int slot = charPosition;
						int mask = currentSalt;
						char current = target[charPosition];
						int shift;
						switch (index % 7) {
							case 0:
								shift = 94;
								break;
							case 1:
								shift = 1;
								break;
							case 2:
								shift = 123;
								break;
							case 3:
								shift = 102;
								break;
							case 4:
								shift = 61;
								break;
							case 5:
								shift = 35;
								break;
							default:
								shift = 1;
								break;
						}
						output[slot] = (char) (current ^ (mask ^ shift));
						index++;
						if (salt != 0) {
							ready = 1;
							break;
						}
						currentSalt = salt;
						target = buffer;
						charPosition = salt;
					}
				}
			}
		}
	}

	public FilterEditor(Session2 session, String initialValue)
			throws ServiceException {
		super(session);
		this.initialValue = initialValue;
		operatorOptions
				.addAll(session.getSettings().getList(STRINGS[6]));
		loadFields();
		listValues.addAll(session.getItemNames());
		setHelpText(STRINGS[40]);
		setTitle(STRINGS[41]);
		setEnabledByDefault(true);
	}

	private void loadFields() throws ServiceException {
		for (TObject field : BranchHandler.getFields()) {
			String fileNumber = field.get(STRINGS[33]);
			String fieldNumber = field.get(STRINGS[38]);
			if (fileNumber.equalsIgnoreCase(STRINGS[14]))
				continue;
			if (fieldNumber.equalsIgnoreCase(STRINGS[46]))
				continue;
			if (fieldNumber.equalsIgnoreCase(STRINGS[26]))
				continue;
			fieldNames.add(fileNumber);
			fieldLabels.add(field.get(STRINGS[13]));
		}
	}

	@Override
	public void fillContent(Composite parent) {
		Composite topRow = shop.Widgets.createRow(parent, 2);
		topRow.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		mainCombo = new ComboField(topRow, STRINGS[16],
				comparators, STRINGS[37])
						.setWidth(250);

		Composite contentArea = shop.Widgets.createRow(parent, 1);
		mainCombo.addListener(SWT.Selection, (Listener & Serializable) event -> {
			shop.Widgets.clearChildren(contentArea);
			if (mainCombo.getSelectedIndex() == 0) {
				createFirstPageControls(contentArea);
			} else {
				createSecondPageControls(contentArea);
			}
			contentArea.layout(true);
			initializeBounds();
		});
		mainCombo.populate();
	}

	/**
	 * Enables the selected-value table only while neither the negated nor the
	 * enabled box is checked.
	 */
	private void updateButtons() {
		selectedValues
				.setContainerEnabled(!(enabled.isChecked() || negated.isChecked()));
	}

	private void loadValueChoices() throws ServiceException {
		String fieldLabelValue = fieldLabels.get(fieldCombo.getSelectedIndex());
		valueChoices.clear();
		BranchHandler.getChoices(fieldLabelValue).stream()
				.filter(choice -> {
					if (choice.get(STRINGS[42]).equalsIgnoreCase(STRINGS[19])
							&& !enabled.isChecked()) {
						return false;
					}
					return true;
				})
				.forEach(choice -> {
					valueChoices.add(choice.get(STRINGS[39]));
				});
	}

	private void createFirstPageControls(Composite parent) {
		Composite grid = shop.Widgets.createGrid(parent, 2);
		listField = new TablePanel(grid, listValues, STRINGS[29], 5);
		listField.setHorizontalSpan(2);
		listField.withValue(initialValue);
		negated = new CheckField(grid, STRINGS[35], false);
		negated.addListener(SWT.Selection, (Listener & Serializable) event -> {
			fieldCombo.setEnabled(!negated.isChecked());
			updateButtons();
		});
		enabled = new CheckField(grid, STRINGS[24], true);
		enabled.addListener(SWT.Selection,
				(Listener & Serializable) event -> updateButtons());
		fieldCombo = new ComboField(grid, STRINGS[25], fieldNames, "");
		fieldCombo.addListener(SWT.Selection, (Listener & Serializable) event -> {
			try {
				loadValueChoices();
				selectedValues.setValues(valueChoices);
				updateButtons();
			} catch (ServiceException e) {
				shop.Widgets.showError(e.getMessage());
			}
		});
		selectedValues = new TablePanel(grid, valueChoices,
				STRINGS[20], 5);
		selectedValues.setHorizontalSpan(2);
		textField = new TextField2(grid, STRINGS[27], "", 250);
		updateButtons();
	}

	private void createSecondPageControls(Composite parent) {
		Composite grid = shop.Widgets.createGrid(parent, 2);
		listField = new TablePanel(grid, listValues, STRINGS[5], 8);
		listField.withValue(initialValue);
		listField.setHorizontalSpan(2);
		operatorCombo = new ComboField(grid, STRINGS[31],
				operatorOptions, "");
		caseSensitive = new CheckField(grid, STRINGS[23],
				false);
		allowEmpty = new CheckField(grid, STRINGS[12], false);
	}

	@Override
	protected boolean matches(TObject object) {
		object.put(STRINGS[48], listField.getSelectedText());
		if (isUsable(negated)) {
			object.put(STRINGS[3],
					negated.getValue(Answer.YES_NO));
		}
		if (isUsable(caseSensitive)) {
			object.put(STRINGS[11],
					caseSensitive.getValue(Answer.YES_NO));
		}
		if (isUsable(fieldCombo)) {
			object.put(STRINGS[32], fieldCombo.getValue());
		}
		if (isUsable(enabled)) {
			object.put(STRINGS[17], enabled.getValue(Answer.YES_NO));
		}
		if (isUsable(selectedValues)) {
			object.put(STRINGS[0], selectedValues.getSelectedText());
		}
		if (isUsable(operatorCombo)) {
			object.put(STRINGS[8], operatorCombo.getValue());
		}
		if (isUsable(allowEmpty)) {
			object.put(STRINGS[45], allowEmpty.getValue(Answer.YES_NO));
		}
		if (isUsable(textField)) {
			object.put(STRINGS[4], textField.getValue());
		}
		return true;
	}

	@Override
	protected boolean checkInput() {
		try {
			if (!matches(defaultObject)) {
				return false;
			}
			setResultMessage(BranchHandler.submit(defaultObject));
			return true;
		} catch (ServiceException error) {
			return shop.Widgets.showError(error.getMessage());
		}
	}
}
