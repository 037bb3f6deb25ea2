/*
 * Shows a ReportContext's TObject rows in a styled table with custom cell text and colours.
 * getResult reloads the context before handing back its result, and matches filters text over four
 * columns. formatValue, foregroundColor and backgroundColor choose a rendering by column name.
 * Every other column falls back to the base page's formatting, or gets no colour (null).
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.Widgets;
import shop.func.DateUtil;
import tobject.TObject;
import tobject.TResult;

class SummaryPanel extends BasePage {
	
	final ReportContext context;	
	
	SummaryPanel(ReportContext rc, final Composite parent, final String[] strings2, final EnumSet style) {
		super(parent, strings2, style);
		this.context = rc;
		
	}
	
	@Override
	protected void init() {
		createTable();
		applyStyle(15);
	}
	
	@Override
	public void onClose() {
		
	}
	
	@Override
	protected void runTask() {
		
	}
	
	@Override
	protected TResult getResult() {
		// The reload comes first so the returned result reflects it.
		context.reload();
		return context.result;
	}
	
	@Override
	public void onSelect(TObject sel) {
		
	}
		
	@Override
	public void onUnselect(TObject object) {
		
	}
	
	@Override
	protected boolean matches(final TObject object) {
		return matchesFilter(object, new String[]{strings[0], strings[9], strings[8], strings[6]});		
	}
	
	@Override
	protected void fillDetails(Composite gr, TObject obj) {
		
	}
	
	@Override
	public String formatValue(final TObject object, final String column) {
		// The checks run in order. A column name matching the regex entry is formatted as a time.
		// A non-empty value in the second named column becomes a fixed label when it equals the
		// listed value, and otherwise gets a suffix appended. The third named column is
		// upper-cased. Anything else goes to the base formatter.
		return column.matches(SummaryPanel.strings[5]) ? DateUtil.formatTime(object.get(column)) : (column.equalsIgnoreCase(SummaryPanel.strings[2]) && !object.isEmptyValue(column) ? (object.valueEqualsAny(column, new String[]{""})) ? SummaryPanel.strings[4] : (object.get(column) + SummaryPanel.strings[1]) : (column.equalsIgnoreCase(SummaryPanel.strings[7]) ? object.get(column).toUpperCase() : super.formatValue(object, column)));
	}

	@Override
	protected Color foregroundColor(final TObject object, final String column) {
		// Cyan text appears only where the named column holds true; every other cell gets null.
		return (column.equalsIgnoreCase(SummaryPanel.strings[10]) && object.getBool(column)) ? Widgets.getColor(SWT.COLOR_CYAN) : null;
	}

	@Override
	protected Color backgroundColor(final TObject object, final String column) {
		// A red background appears only where the named column holds true; otherwise the result is
		// null.
		return (column.equalsIgnoreCase(SummaryPanel.strings[3]) && object.getBool(column)) ? Widgets.getColor(SWT.COLOR_RED) : null;
	}

	private static final String[] strings;

	// decodes the string table from two parts, each with its own key: the first chunk of a part
	// has a fixed length, each following one is prefixed by its length; every char is
	// XOR-masked by its position in the chunk
	static {
		String[] decoded = new String[11];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 11;
		int pos = -1;
		int key = 24;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 60;
					break;
				case 1:
					mask = 64;
					break;
				case 2:
					mask = 25;
					break;
				case 3:
					mask = 21;
					break;
				case 4:
					mask = 58;
					break;
				case 5:
					mask = 10;
					break;
				default:
					mask = 48;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Entries fill the eleven slots in decoding order.
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 10;
			// pos restarts at -1 because the loop increments it before the first substring of the
			// second part.
			pos = -1;
			key = 81;
			secondPart = true;
		}
		strings = decoded;
	}

}
