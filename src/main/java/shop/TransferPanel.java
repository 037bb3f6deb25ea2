package shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import tobject.TResult;

public class TransferPanel {
	private final Composite container;
	private BasePage leftTable;
	private BasePage rightTable;

	private final String leftTitle;
	private final String rightTitle;
	private final TResult leftData;
	private final TResult rightData;
	private final String[] columns;
	private final String key;

	public static int defaultCount = 15;

	private int cachedCount = 0;

	private final String leftHint = "";

	private final String rightHint = "";
	private final Color dangerColor = Widgets.color(220, 53, 69);
	private final Color successColor = Widgets.color(27, 135, 84);
	private EnumSet<ConfigFlag> options = EnumSet.of(ConfigFlag.NO_TOOLBAR, ConfigFlag.T_NOBTNCHECKALL,
	                                                     ConfigFlag.NO_DETAILS);
	private static final String[] labels;

	static {
		String[] decoded = new String[23];
		int count = decodeBlock("", '\u0004', 67, decoded, 0);
		decodeBlock("", '\u0016', 77, decoded, count);
		labels = decoded;
	}

	/**
	 * Decodes one block of length-prefixed, XOR-masked segments into target,
	 * starting at position count, and returns the new count.
	 */
	private static int decodeBlock(String encoded, char firstLength, int mask, String[] target, int count) {
		int length = encoded.length();
		char segmentLength = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (mask ^ keyAt(index)));
				index++;
			} while (index < chars.length);
			target[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos >= length)
				return count;
			segmentLength = encoded.charAt(pos);
		}
	}

	private static int keyAt(int index) {
		switch (index % 7) {
			case 0:
				return 127;
			case 1:
				return 86;
			case 2:
				return 23;
			case 3:
				return 124;
			case 4:
				return 47;
			case 5:
				return 15;
			default:
				return 93;
		}
	}

	public TransferPanel(Composite container, TResult leftData, TResult rightData,
	                     String[] columns, String key, String leftTitle, String rightTitle) {
		this.container = container;
		this.rightData = rightData.clone();
		this.leftData = leftData.clone();
		this.leftData.removeWhere(row -> rightData.containsRow(key,
		                                                       row.get(key)));

		this.columns = columns;
		for (int i = 0; i < columns.length; i++) {
			if (i == 0)
				columns[i] += labels[1];
			else
				columns[i] += labels[5];
		}
		this.key = key;
		this.leftTitle = leftTitle;
		this.rightTitle = rightTitle;
	}

	final int resolveCount() {
		return cachedCount != 0 ? cachedCount : TransferPanel.defaultCount;

	}

	private void moveSelected(BasePage from, BasePage to) {
		if (from.getTable().getItemCount() == 0) return;
		var item = from.getSelectedObject();
		to.getResult().add(item);
		from.getResult().removeRow(item);
		from.updateView();
		to.updateView();
	}

	private void moveAll(BasePage from, BasePage to) {
		if (from.getTable().getItemCount() == 0) return;
		from.getObjects().forEach(row -> to.getResult().add(row));
		from.getObjects().forEach(row -> from.getResult().removeRow(row));
		to.updateView();
		from.updateView();
	}

	private BasePage createTable(Composite parent, TResult data, String title) {
		var container = Widgets.createGroup(parent, title, 1);
		Widgets.setWidth(container, 120);
		return new ListPaneSimple(this, container, columns, options, data);
	}

	public void createControls() {
		var mainContainer = new Composite(this.container, SWT.NONE);
		mainContainer.setLayout(new GridLayout(3, false));
		mainContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		leftTable = createTable(mainContainer, leftData.clone(), leftTitle);

		var buttonContainer = new Composite(mainContainer, SWT.NONE);
		buttonContainer.setLayout(new GridLayout(1, true));
		buttonContainer.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
		                                           false, false));
		final int buttonWidth = 100;

		var left = new Button(buttonContainer, SWT.FLAT);
		left.setText(labels[12]);
		left.setBackground(dangerColor);
		left.setData(labels[13], labels[0]);
		left.addListener(SWT.Selection, (Listener & Serializable) e -> moveSelected(rightTable, leftTable));
		Widgets.setWidth(left, buttonWidth);

		Widgets.addSpacer(buttonContainer, 5);

		var right = new Button(buttonContainer, SWT.FLAT);
		right.setBackground(successColor);
		right.setData(labels[14], labels[9]);
		right.setText(labels[19]);
		right.addListener(SWT.Selection, (Listener & Serializable) e -> moveSelected(leftTable, rightTable));
		Widgets.setWidth(right, buttonWidth);

		Widgets.addSpacer(buttonContainer, 50);

		var leftAll = new Button(buttonContainer, SWT.FLAT);
		leftAll.setText(labels[6]);
		leftAll.setBackground(dangerColor);
		leftAll.setData(labels[14], labels[9]);
		leftAll.addListener(SWT.Selection, (Listener & Serializable) e -> moveAll(rightTable, leftTable));
		Widgets.setWidth(leftAll, buttonWidth);

		Widgets.addSpacer(buttonContainer, 5);

		var rightAll = new Button(buttonContainer, SWT.FLAT);
		rightAll.setText(labels[7]);
		rightAll.setBackground(successColor);
		rightAll.setData(labels[14], labels[9]);
		rightAll.addListener(SWT.Selection, (Listener & Serializable) e -> moveAll(leftTable, rightTable));
		Widgets.setWidth(rightAll, buttonWidth);
		this.rightTable = createTable(mainContainer, rightData.clone(), rightTitle);
	}

	private ArrayList<String> collectValues(BasePage page, TResult data, String key) {
		var results = new ArrayList<String>();
		page.getResult().stream().filter(row -> !data.containsRow(key, row.get(key)))
				.forEach(row -> results.add(row.get(key)));
		return results;
	}

	private TResult collectEntries(BasePage page, TResult data, String key) {
		var results = new TResult();
		page.getResult().stream().filter(row -> !data.containsRow(key, row.get(key)))
				.forEach(results::add);
		return results;
	}

	public ArrayList<String> getLeftValues() {
		return collectValues(leftTable, leftData, key);
	}

	public ArrayList<String> getRightValues() {
		return collectValues(rightTable, rightData, key);
	}

	public String getRightText() {
		return String.join("", getRightValues());
	}

	public String getLeftText() {
		return String.join("", getLeftValues());
	}

	public TResult getRightData() {
		return collectEntries(rightTable, rightData, key);
	}

	public TResult getLeftData() {
		return collectEntries(leftTable, leftData, key);
	}

	public boolean hasRightValues() {
		return !getRightValues().isEmpty();
	}

	public boolean hasLeftValues() {
		return !getLeftValues().isEmpty();
	}
}
