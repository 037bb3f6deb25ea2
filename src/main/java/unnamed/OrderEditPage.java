/*
 * Shows the owner panel's local results as a table page tied to one row being edited. Each time
 * the page asks for its result, it first applies that row through the owner and then refreshes the
 * panel's separator count. A toolbar button opens a product selection page seeded with the row.
 * Rows whose flag field is false are drawn on red, and in one column they show fixed text instead
 * of the value.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolItem;

import shop.BasePage;
import shop.ColorName;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

class OrderEditPage extends BasePage {

	final TObject row;
	final RecordEditor2 owner;
	private static final String[] STRINGS;

	// Decodes the encoded string table: each segment is prefixed by its length
	// and XORed with a key and a rotating mask.
	static {
		String[] decoded = new String[12];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char segmentLength = '\u0016';
		int pos = -1;
		int key = 14;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 77;
					break;
				case 1:
					mask = 30;
					break;
				case 2:
					mask = 35;
					break;
				case 3:
					mask = 7;
					break;
				case 4:
					mask = 67;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 38;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			data = "";
			dataLength = ""
					.length();
			segmentLength = '\u0015';
			pos = -1;
			key = 66;
		}
		STRINGS = decoded;
	}

	OrderEditPage(final RecordEditor2 owner, final Composite parent,
			final String[] columns, final EnumSet flags,
			final TObject row) {
		this.owner = owner;
		this.row = row;
		super(parent, columns, flags);
	}

	@Override
	protected TResult getResult() {
		// applyRow runs before the size is read, so the separator count reflects any change
		// applyRow made to localResults.
		owner.applyRow(row);
		Widgets.setSeparatorCount(owner.panel.separator, owner.panel.localResults.size());
		return owner.panel.localResults;
	}

	@Override
	protected void initContent() {
		ToolItem button = findToolItem(STRINGS[7]);
		TObject selected = row;
		// The intersection cast makes the lambda serializable as well as a Listener. It captures
		// the row this page was built for, whatever row is selected later.
		button.addListener(SWT.Selection, (Listener & Serializable) event -> {
			ProductSelectionPage page = new ProductSelectionPage(selected);
			onRowChanged(page.create());
		});
		setButtonStyle(6);
	}

	@Override
	protected boolean acceptsRow(final TObject row) {
		return true;
	}

	@Override
	public String formatCell(TObject row, String column) {
		// For this column only, a false flag replaces the cell value with fixed text. A true flag,
		// like every other column, falls back to the base formatting.
		if (column.equalsIgnoreCase(STRINGS[6])) {
			if (!row.getBool(STRINGS[1])) {
				return STRINGS[10];
			}
			return super.formatCell(row, column);
		}
		return super.formatCell(row, column);
	}

	@Override
	protected void openEditor() {

	}

	@Override
	public void onDispose() {

	}

	@Override
	public void onRowChanged(TObject row) {

	}

	@Override
	public void deleteRow(TObject row) {

	}

	@Override
	protected Color cellBackground(TObject row, final String key) {
		// The key is ignored, so a false flag paints every cell of the row red. Returning null
		// keeps the default background.
		if (!row.getBool(STRINGS[8])) {
			return ColorName.RED.toColor();
		}
		return null;
	}

	@Override
	protected void buildDetails(Composite row, TObject object) {
	}

}
