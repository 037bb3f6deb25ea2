/*
 * Shows a result table for the date range and search text held in a shared QueryContext, with
 * per-column filtering, fonts, colours and a detail row. Selecting a value in the combo field
 * stores it in session.searchText and reloads, and runQuery reads those session values to fetch
 * the rows. The styling and filter methods look up column names in the static strings table, which
 * the class initializer fills before any instance exists.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import app.AppException;

import tobject.TObject;
import tobject.TResult;

class RecordEditorPage extends shop.BasePage {

	/**
	 * Shared with other code, which sets the dates, filter values and data source this page reads.
	 */
	final QueryContext session;

	private static final String[] strings;

	static {
		// Decodes the string table from two packed blocks, each segment prefixed by its length
		String[] decoded = new String[20];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		int segmentLength = '\n';
		int pos = -1;
		// XOR key for the first block; the second block switches to 52.
		int key = 34;
		boolean lastBlock = false;
		while (true) {
			pos++;
			// The segment starts one char past its length prefix, which is why pos is advanced
			// first.
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 84;
					break;
				case 1:
					mask = 36;
					break;
				case 2:
					mask = 71;
					break;
				case 3:
					mask = 114;
					break;
				case 4:
					mask = 39;
					break;
				case 5:
					mask = 8;
					break;
				default:
					mask = 47;
					break;
				}
				// Each char is XORed with the block key and a mask picked by position, cycling
				// through seven masks.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			// The char right after a segment holds the next segment's length.
			if (pos < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Only two blocks exist; after the second is used up, the loop ends.
			lastBlock = true;
			packed = "";
			packedLength = ""
					.length();
			segmentLength = '\u001e';
			pos = -1;
			key = 52;
		}
		strings = decoded;
	}

	RecordEditorPage(QueryContext session, Composite parent, String[] columnNames, EnumSet features) {
		super(parent, columnNames, features);
		this.session = session;
	}

	@Override
	protected void createControls() {

		findShell();
		findComposer();

		Composite ui = shellHolder.body;
		String label = strings[10];
		String defaultValue = strings[16];

		shop.ComboField field = new shop.ComboField(ui, label, app.Startup.reservedNames, defaultValue)
			.width(100);

		// The intersection cast makes the lambda serializable as well as a Listener.
		field.addListener(SWT.Selection, (Listener & Serializable) e -> {
			// The typed or chosen text replaces the search used by the next query.
			session.searchText = field.getText();
			reload(true);
		});
	}

	@Override
	protected TResult runQuery() {
		try {
			String start = session.startDate.format(app.Startup.dateFormatter);
			String finish = session.endDate.format(app.Startup.dateFormatter);
			String searchFor = session.searchText;
			TResult table = session.dataSource.query(start, finish, searchFor);
			// Dates in each returned row are reformatted before the table is shown.
			table.forEach(shop.DateFormats::formatDates);
			return table;
		} catch (AppException ex) {
			shop.Widgets.showError(ex.getMessage());
		}
		// Reached only after an AppException, so the page gets an empty result once the error has
		// been shown.
		return TResult.EMPTY;
	}

	@Override
	protected void loadValues() {
		String key = strings[3];
		setValue(key, session.filterValues.get(key));
	}

	@Override
	protected void showExportDialog() {
		new ReportExporter(session.dataSource, this).export();
	}

	@Override
	protected boolean acceptsRow(TObject o) {
		// A row passes if the search matches any of these four columns.
		return matchesSearch(o, new String[]{strings[7], strings[6], strings[3], strings[14]});
	}

	@Override
	protected Font fontFor(TObject o, String columnName) {

		// Only one column gets the highlight font, and only for rows whose value fails the check.
		if (!columnName.equalsIgnoreCase(strings[0]) || o.valueEqualsAny(strings[2], new String[]{""})) {
			return null;
		}
		return highlightFont;
	}

	@Override
	protected Color backgroundFor(TObject o, String columnName) {
		if (!columnName.equalsIgnoreCase(strings[3])) {
			return null;
		}
		if (o.valueEqualsAny(strings[1], new String[]{""})) {
			return shop.ColorName.CLOVERGREEN.toColor();
		}

		return shop.ColorName.WHITE.toColor();
	}

	@Override
	protected Color foregroundFor(TObject o, String columnName) {
		if (columnName.equalsIgnoreCase(strings[3])) {
			// Upper-casing makes the comparisons below ignore case.
			String value = o.get(strings[1]).toUpperCase();
			if (value.equals("")) {
				return shop.ColorName.RED.toColor();
			}
			if (value.equals("")) {
				return shop.ColorName.RED.toColor();
			}
			if (value.equals("")) {
				return shop.ColorName.RED.toColor();
			}
			if (value.equals("")) {
				return shop.ColorName.YELLOW2.toColor();
			}
		}

		return null;
	}

	@Override
	public void onDeactivate() {}
	@Override
	public void onRowSelected(TObject o) {}
	@Override
	public void onRowChanged(TObject o) {}


	@Override
	protected void addDetailRow(Composite area, TObject o) {

		// The passed area is replaced by a fresh detail row, so all fields land in it.
		area = newDetailRow();

		new shop.LabelField(area, strings[13], shop.func.TextFormat.format(o.get(strings[5])));

		shop.Widgets.addLabel(area, strings[19]);

		Text text = new Text(area, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);

		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setText(o.get(strings[11]));
		// Caps the wrapped text at a fixed 40-pixel height hint.
		shop.Widgets.setHeightHint(text, 40);

	}

}
