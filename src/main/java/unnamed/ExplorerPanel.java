/*
 * A table page whose rows are entries loaded from the context's service for the entry key held in
 * the settings. The base page calls the overridden hooks to build the toolbar, load, scan, reload,
 * apply actions and delete entries. It also calls them to render cells and build a detail tab for
 * each item. All instances share one string table, built once at class load, whose slots serve as
 * field names, labels and messages. Each service failure is shown in an error dialog instead of
 * being rethrown.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolItem;

import shop.BasePage;
import shop.DateFormats;
import shop.LabelField;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class ExplorerPanel extends BasePage {
	final TObject settings;
	final AppContext2 context;
	/**
	 * Slots are fixed by position, so the order in which chunks are decoded must not change.
	 */
	private static final String[] keys;

	static {
		// Unpacks the string table: two blobs of length-prefixed chunks, each decoded with its own seed.
		String[] decoded = new String[40];
		// Index of the next free slot; the array has room for exactly 40 decoded strings.
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		int chunkLength = 11;
		int pos = -1;
		int seed = 75;
		boolean lastBlob = false;
		while (true) {
			// Skips the length character just read, or moves from -1 to 0 at the start of a blob.
			pos++;
			decoded[count++] = decode(blob.substring(pos, pos + chunkLength), seed);
			pos += chunkLength;
			if (pos < blobLength) {
				// The character after a chunk holds the next chunk's length; the first chunk fills
				// positions 0 to 10, so its successor's length sits at 11 and that chunk starts at
				// 12.
				chunkLength = blob.charAt(pos);
				continue;
			}
			if (lastBlob) {
				break;
			}
			// When the first blob runs out, the loop restarts on the second blob with its own
			// first length and seed.
			lastBlob = true;
			blob = "";
			blobLength = blob.length();
			chunkLength = 6;
			pos = -1;
			seed = 116;
		}
		keys = decoded;
	}

	/**
	 * XORs each character with seed ^ mask, where the mask cycles with period 7 over the index;
	 * with seed 75, index 8 uses mask 16, so the key is 75 ^ 16 = 91.
	 */
	private static String decode(String chunk, int seed) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 71;
					break;
				case 1:
					mask = 16;
					break;
				case 2:
					mask = 27;
					break;
				case 3:
					mask = 33;
					break;
				case 4:
					mask = 84;
					break;
				case 5:
					mask = 3;
					break;
				default:
					mask = 109;
					break;
			}
			chars[index] = (char) (chars[index] ^ (seed ^ mask));
			index++;
		} while (index < chars.length);
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}

	ExplorerPanel(AppContext2 context, Composite parent, String[] columns, TObject settings) {
		// Fields are set first because the base constructor may already call the overridden hooks.
		this.context = context;
		this.settings = settings;
		super(parent, columns);
	}

	@Override
	protected void buildToolbar() {
		initControls();
		ToolItem item = addToolItem(keys[18]);
		TObject s = settings;
		// The intersection cast makes the listener Serializable as well as a Listener.
		item.addListener(SWT.Selection, (Listener & Serializable) (event) -> {
			openTimeline(s, event);
		});
	}

	@Override
	protected void openDrives() {
		context.service.setMode(Mode.DRIVES);
	}

	@Override
	protected TResult loadContents() {
		try {
			// On failure the error is shown and the empty result below is returned, so the table
			// shows no rows.
			return context.service.loadEntries(settings.get(keys[29]));
		} catch (ServiceException e) {
			Widgets.showError(e.getMessage());
		}
		return TResult.EMPTY;
	}

	@Override
	protected TObject findRoot() {
		return context.service.getNode(keys[39]);
	}

	@Override
	protected void startScan() {
		new ScanTask(this, context.service, settings.get(keys[29])).start();
	}

	@Override
	protected boolean acceptsItem(TObject items) {
		// Every item passes, so no rows are filtered out.
		return true;
	}

	@Override
	public void reloadItems() {
		try {
			// Reads a different settings key from the one the load, scan and delete paths use.
			showResult(new LoadTask3(context.service, settings.get(keys[30])).fetch());
		} catch (ServiceException e) {
			Widgets.showError(e.getMessage());
		}
	}

	@Override
	public void applyAction(TObject action) {
		try {
			showResult(new ApplyTask(context.service, action).fetch());
		} catch (ServiceException e) {
			Widgets.showError(e.getMessage());
		}
	}

	@Override
	public void deleteEntry(TObject action) {
		String ts = action.get(keys[13]);
		// The timestamp is appended to the confirmation text; nothing happens if the user
		// declines.
		if (Widgets.confirm(keys[35] + ts)) {
			try {
				TResult records = context.service.loadRows(settings.get(keys[29]), ts);
				// Each row is deleted one at a time before the entry itself is removed.
				if (!records.isEmpty2()) {
					for (Object item : records) {
						context.service.deleteItem((TObject) item);
					}
				}
				context.service.removeItem(settings.get(keys[29]), ts);
			} catch (ServiceException e) {
				Widgets.showError(e.getMessage());
			}
			Widgets.showInfo(keys[2]);
			this.setSaveOnOk(true);
		}
	}

	@Override
	public String getDisplayValue(TObject item, String field) {
		try {
			// Only the matching field is shown as boolean text; all others are returned as stored.
			if (field.equalsIgnoreCase(keys[11])) {
				return boolText(item.getBool(field));
			}
		} catch (IllegalArgumentException e) {
			throw wrapError(e);
		}
		return item.get(field);
	}

	@Override
	protected Color getColor(TObject item, String field) {
		try {
			if (field.equalsIgnoreCase(keys[38])) {
				return boolColor(item.getBool(field));
			}
		} catch (IllegalArgumentException e) {
			throw wrapError(e);
		}
		// Null leaves the default colour for every other field.
		return null;
	}

	@Override
	protected void createControls(Composite container, TObject item) {
		// A two-column tab with a left and a right grid of label/value pairs.
		Composite parent = createTab(2);
		Composite leftGroup = Widgets.createGrid(parent, 2);
		Composite rightGroup = Widgets.createGrid(parent, 2);
		// The first three fields span a full row; the rest share rows.
		new LabelField(leftGroup, item.getLabel(keys[32]), item.get(keys[13])).spanRow();
		new LabelField(leftGroup, item.getLabel(keys[29]), item.get(keys[29])).spanRow();
		new LabelField(leftGroup, item.getLabel(keys[20]), item.get(keys[25])).spanRow();
		LabelField flagField = new LabelField(leftGroup, item.getLabel(keys[38]), item.get(keys[38]));
		int color;
		try {
			// True shows dark green, false red.
			color = item.getBool(keys[38]) ? SWT.COLOR_DARK_GREEN : SWT.COLOR_RED;
		} catch (IllegalArgumentException e) {
			throw wrapError(e);
		}
		flagField.setForeground(Widgets.systemColor(color));
		new LabelField(leftGroup, item.getLabel(keys[16]), item.get(keys[12]));
		new LabelField(leftGroup, item.getLabel(keys[4]), item.get(keys[26]));
		new LabelField(leftGroup, item.getLabel(keys[27]), item.get(keys[33]));

		new LabelField(rightGroup, item.getLabel(keys[1]), item.get(keys[14]));
		new LabelField(rightGroup, item.getLabel(keys[7]), item.get(keys[37]));
		new LabelField(rightGroup, item.getLabel(keys[24]), item.get(keys[34]));
		new LabelField(rightGroup, item.getLabel(keys[6]), item.get(keys[21]));
		new LabelField(rightGroup, item.getLabel(keys[5]), item.get(keys[17]));
		new LabelField(rightGroup, item.getLabel(keys[15]), item.get(keys[19]));
		// The date is formatted from two of the item's fields.
		new LabelField(rightGroup, item.getLabel(keys[22]), DateFormats.formatDate(item.get(keys[31]), item.get(keys[0])));
	}

	private void openTimeline(TObject object, Event event) {
		// The dialog receives the current row count of the table.
		TimelineDialog2 dialog = new TimelineDialog2(context, object.get(keys[29]), getTable().getItemCount());
		dialog.open();
	}

	private static IllegalArgumentException wrapError(IllegalArgumentException e) {
		return e;
	}
}
