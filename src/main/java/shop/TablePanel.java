package shop;

import java.util.ArrayList;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;

import shop.func.MyShop;

import tobject.TResult;

public class TablePanel {
	private final BasePage table;
	TResult data;
	private String filter = "";
	final Composite container;
	private static final String[] labels;

	static {
		String[] decoded = new String[7];
		int count = decodeBlock("", '\u0005', 63, decoded, 0);
		decodeBlock("", '\b', 59, decoded, count);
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
				return 109;
			case 1:
				return 42;
			case 2:
				return 109;
			case 3:
				return 90;
			case 4:
				return 35;
			case 5:
				return 72;
			default:
				return 107;
		}
	}

	public TablePanel(Composite parent, ArrayList<String> values,
	                  String label, int visibleRows) {
		this(parent, ResultFactory.fromList(values), label, visibleRows, labels[2],
		       labels[0]);
	}

	public TablePanel(Composite parent, TResult data, String label, int visibleRows) {
		this(parent, data, label, visibleRows, labels[5],
		       labels[1]);
	}

	public TablePanel(Composite parent, TResult data, String label, int visibleRows, String... columns) {
		this.data = data;
		if (!label.isEmpty()) {
			container = new Group(parent, SWT.NONE);
			((Group) container).setText(label);
		} else {container = new Composite(parent, SWT.NONE);}
		container.setLayout(Widgets.gridLayout(1, 2, 2));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		table = new ListPaneGrouped(this, container, columns,
		                                EnumSet.of(ConfigFlag.NO_HEADER, ConfigFlag.NO_DETAILS),
		                                visibleRows, columns);
	}

	protected void onLoad() {
	}

	public boolean containsSelected() {
		return getSelectedValues().contains(labels[3]);
	}

	public void setContainerEnabled(boolean enabled) {
		container.setEnabled(enabled);
	}

	public void setHorizontalSpan(int span) {
		var layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.horizontalSpan = span;
		container.setLayoutData(layoutData);
	}

	public void setValues(java.util.List<String> values) {
		this.data = ResultFactory.fromList(values);
		table.reload(true);
	}

	public Table getTable() {
		return table.getTable();
	}

	/**
	 * Get selected values column values
	 */
	public ArrayList<String> getSelectedValues() {
		return table.getSelectedResult().getColumnValues(labels[4]);
	}

	public TResult getData() {
		return data;
	}

	public ArrayList<Integer> getSelectedIndices() {
		return table.getSelectedResult().getColumnInts(labels[6]);
	}

	public String getSelectedText() {
		return String.join(",", table.getSelectedResult().getColumnValues(labels[4]));
	}

	public TablePanel withValue(String value) {
		table.selectValues(labels[4], MyShop.toList(value));
		return this;
	}

	public TablePanel withValues(ArrayList<String> values) {
		table.selectValues(labels[4], values);
		return this;
	}

	public String getSelected() {
		return getSelectedText();
	}

	public void setEnabled(boolean enabled) {
		setContainerEnabled(enabled);
	}

	public void setSelected(ArrayList<String> values) {
		withValues(values);
	}

	public void setSelectedValue(String value) {
		withValue(value);
	}

	public void setSpan(int span) {
		setHorizontalSpan(span);
	}

	public String getValue() {
		return getSelectedText();
	}

	// Builds the table and shows the rows now (not when the display gets to it).
	public TablePanel build() {
		table.getTable();
		return this;
	}

	public void setFilter(String text) {
		filter = text == null ? "" : text.trim().toLowerCase();
		table.reload(false);
	}

	boolean shows(tobject.TObject row) {
		if (filter.isEmpty())
			return true;
		for (java.util.Map.Entry<String, tobject.Value> e : row)
			if (e.getValue().stringValue.toLowerCase().contains(filter))
				return true;
		return false;
	}

	public boolean isReady() {
		return table.isReady();
	}

	public void refresh() {
		table.resetView();
	}
}
