/*
 * Shows a list of records from a shared query result, with a filter area, two action buttons,
 * per-column formatting and a detail view for the chosen record. The constructor stores the shared
 * `PageQueryTabs` holder, and every other method reads through it. `initControls` puts one entry
 * field per grouping value and three check boxes on `tabs`. `isRowVisible` then reads those boxes,
 * so it depends on `initControls` having run first. Field names and captions come from the
 * `strings` table, which the static block fills once when the class loads.
 */
package unnamed;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.ActionLink;
import shop.BasePage;
import shop.CheckField;
import shop.ChoiceList;
import shop.ColorName;
import shop.LabelField;
import shop.DateFormats;
import shop.Widgets;
import shop.func.DateUtil;

import tobject.TObject;
import tobject.TResult;

class RecordPanel extends BasePage {
    private static final String[] strings;

    // Decodes one chunk of the string table
    private static String decode(String chunk, int seed) {
        // Every character is XORed with `seed ^ mask`, where the mask cycles through seven
        // constants by position. For example, index 8 gives 8 % 7 = 1 and so uses the second mask.
        // The result is interned.
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 23;
                    break;
                case 1:
                    mask = 78;
                    break;
                case 2:
                    mask = 53;
                    break;
                case 3:
                    mask = 55;
                    break;
                case 4:
                    mask = 97;
                    break;
                case 5:
                    mask = 5;
                    break;
                default:
                    mask = 71;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
    static {
        // The table is stored in two parts, each a run of length-prefixed chunks
        String[] table = new String[50];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 14;
        int pos = -1;
        int seed = 86;
        boolean secondPart = false;
        // Each pass decodes one chunk of `chunkLength` characters. The character right after a
        // chunk gives the length of the next one. When the first part is used up, the loop
        // restarts on the second part with its own start length and seed, and it stops after that
        // part ends.
        while (true) {
            pos++;
            table[count++] = decode(data.substring(pos, pos + chunkLength), seed);
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 8;
            pos = -1;
            seed = 48;
            secondPart = true;
        }
        strings = table;
    }
	final PageQueryTabs tabs;

	RecordPanel(
		final PageQueryTabs tabs,
		final Composite parent,
		final ChoiceList choiceList) {
		// set before the base constructor runs
		this.tabs = tabs;
		super(parent, choiceList);
	}
	
	@Override
	protected void initControls() {

		// Count the records per value of the grouping field and add an
		// entry field for each value.
		//
		final String groupField = strings[18];
		final var entryTotal = new LinkedHashMap<String, Integer>();

		// The `LinkedHashMap` keeps grouping values in first-seen order, so values X, Y, X give
		// {X=2, Y=1}, and the entry fields are added in that order.
		for (var timelineRecord : tabs.pageResult) {
			final String name = timelineRecord.get(groupField);
			entryTotal.put(name, (entryTotal.containsKey(name) ? entryTotal.get(name) : 0) + 1);
		}
		minusTotal(false);

		entryTotal.entrySet()
		.forEach(entry -> tabs.addEntryField(
			Shells.filterArea,
			entry));
		// Push buttons
		//
		addButton(strings[14])
		.addListener(SWT.Selection, (Listener & Serializable) e -> {
			// A `ServiceException` from the timeline dialog is dropped, so the user sees nothing
			// when it fails.
			try {
				new TimelineDialog(tabs.session).open();
			} catch (ServiceException e1) {
				// ignored
			}
		});
		addButton(strings[40])
		.addListener(SWT.Selection, (Listener & Serializable) e -> {
			// The panel is marked changed only when the add dialog closes with OK.
			if (new AddDialog(tabs.session).open() == Window.OK) {
				setChanged(true);
			}
		});
		// Filter check boxes
		//
		tabs.startDateFieldA = new CheckField(Shells.filterArea, strings[0], false);
		tabs.startDateFieldA.addListener(SWT.Selection, (Listener & Serializable) (listener -> refresh()));
		tabs.startDateFieldB = new CheckField(Shells.filterArea, strings[45], true);
		tabs.startDateFieldB.addListener(SWT.Selection, (Listener & Serializable) (listener -> refresh()));
		tabs.endDateFieldA = new CheckField(Shells.filterArea, strings[31], false);
		tabs.endDateFieldA.addListener(SWT.Selection, (Listener & Serializable) (listener -> refresh()));
		track();
	}

	@Override
	protected TObject newRecord() {
		return ObjectRegistry.create(strings[23]);
	}

	/**
	 * Synchronized on this panel, it returns the same shared `tabs.pageResult` that `initControls`
	 * counts over.
	 */
	@Override
	synchronized protected TResult getResults() {
		return tabs.pageResult;
	}

	@Override
	protected void openEditor() {
		new TableLoader(this, tabs.session).show();
	}

	@Override
	protected boolean isRowVisible(final TObject itemRecord) {
		final var status = itemRecord
			.get(strings[25])
			.toUpperCase();
		// Each unchecked box hides the rows it covers. The first two use a whole-string regex
		// match on the upper-cased status.
		if (!tabs.startDateFieldA.isChecked() && status.matches(strings[30])) {
			return false;
		}
		if (!tabs.startDateFieldB.isChecked() && status.matches(strings[20])) {
			return false;
		}
		// When the end-date box is unchecked, only rows whose status exactly equals one of four
		// values stay visible.
		if (!tabs.endDateFieldA.isChecked() &&
			!(status.equals(strings[16]) ||
			 status.equals(strings[1])  ||
			 status.equals(strings[21]) ||
			 status.equals(strings[34]))) {
			return false;
		}
		// A row that passes every box filter must still match the search across three fields.
		return matchesSearch(
			itemRecord,
			new String[] { strings[35], strings[42], strings[27] }
		);
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onSelect(TObject selectedObject) {
	}

	@Override
	public void saveRecord(final TObject record) {
		final String recordId = record.get(strings[49]);
		// Declining the confirmation leaves the record untouched.
		if (Widgets.confirm(strings[3] + recordId + "")) {
			try {
				// The stored date-time is split into separately formatted time and date strings
				// and sent with a fixed third argument. If parsing fails, the exception is
				// swallowed and nothing is executed or marked changed.
				final var entryDate = LocalDateTime.parse(
					record.get(strings[26]),
					app.Startup.dateTimeFormatter);
				tabs.session.execute(
					entryDate.format(app.Startup.timeFormatter),
					entryDate.format(app.Startup.dateFormatter),
					strings[7]);
				setChanged(true);
			} catch (final ServiceException se) {
				Widgets.showError(se.getMessage());
			} catch (final DateTimeParseException de) {
				// ignored
			}
		}
	}

	@Override
	protected Font getFont(
		TObject itemRecord, 
		String fieldName) {
		// Only the grouping column, compared case-insensitively, is styled, and every other column
		// gets null. The foreground and background methods below follow the same rule.
		if (fieldName.equalsIgnoreCase(strings[18])) {
			return boldFont;
		}
		return null;
	}

	@Override
	protected Color getForeground(
		final TObject itemRecord,
		final String fieldName) {
		if (fieldName.equalsIgnoreCase(strings[18])) {
			// The text colour is picked from the cell's own value.
			return DateFormats.colorFor(itemRecord.get(fieldName));
		}
		return null;
	}

	@Override
	protected Color getBackground(
		final TObject itemRecord, 
		final String fieldName) {
		if (fieldName.equalsIgnoreCase(strings[18])) {
			return ColorName.WHITE.getColor();
		}
		return null;
	}

	@Override
	public String formatValue(
		final TObject itemRecord, 
		final String fieldName) {
		// The first matching rule wins. The two regex-matched date fields go through `formatDate`,
		// one exact-named field goes through `formatText`, and any other field returns its raw
		// value.
		if (fieldName.matches(strings[44])) {
			return DateUtil.formatDate(itemRecord.get(fieldName));
		}
		if (fieldName.matches(strings[26])) {
			return DateUtil.formatDate(itemRecord.get(fieldName));
		}
		if (fieldName.equalsIgnoreCase(strings[5])) {
			return DateFormats.formatText(itemRecord.get(fieldName));
		}
		return itemRecord.get(fieldName);
	}

	@Override
	protected void buildDetail(Composite parent, TObject timelineRecord) {
		// Detail fields
		//
		final Composite section = addSection(1);
		final Composite detailGrid = Widgets.createGrid(section, 6);

		// Heading, reference and reference detail are built by `DateFormats` against the session.
		// The reference key from `strings[9]` is used twice, the second time together with one
		// more field.
		DateFormats.addHeading(tabs.session, detailGrid, timelineRecord.get(strings[19]));
		DateFormats.addReference(tabs.session, detailGrid, timelineRecord.get(strings[9]));
		DateFormats.addReferenceDetail(tabs.session, detailGrid, timelineRecord.get(strings[9]), timelineRecord.get(strings[47]));
		new LabelField(detailGrid, strings[28], timelineRecord.get(strings[15]));
		new LabelField(detailGrid, strings[46], timelineRecord.get(strings[48]));
		new LabelField(detailGrid, strings[36], timelineRecord.get(strings[43]));
		// The last label takes its caption from `q()` rather than a fixed string and spans five
		// columns of the six-column grid.
		Widgets.setHorizontalSpan(
			new LabelField(
				detailGrid, 
				timelineRecord.q(strings[39]), 
				DateFormats.formatText(timelineRecord.get(strings[39]))
			).getControl(),
			5
		);
		// Detail link
		//
		final Composite linkPanel = Widgets.createGrid(section, 1);
		final var detailLink = new ActionLink(
				linkPanel, 
				strings[10]);
		// The lambda captures `timelineRecord`, so the link always opens the data dialog for the
		// record this detail was built for. The intersection cast makes the listener serializable.
		detailLink.addListener(
			SWT.MouseDown, 
			(Listener & Serializable) (x -> new DataDialog(tabs.session, timelineRecord).open())
		);
	}
}
