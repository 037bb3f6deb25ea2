/*
 * Shows TObject rows in a checkable, full-row-selection table and gives each row a button that
 * runs an ActionRunner for that row. init stores a CheckField in the shared ProductSelectionPage,
 * and toggling it reloads that page's grid. matches reads the same check box to choose between
 * selection-based and text-based filtering. Each row button is enabled from the page's
 * pendingRows, and the result shown is the TResult handed to the constructor, returned unchanged.
 */
package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import shop.BasePage;
import shop.CheckField;
import shop.DateFormats;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class ActionPanel extends BasePage {		
	
	final TResult result;
	final ProductSelectionPage viewState;
	
	ActionPanel(ProductSelectionPage viewState, final Composite parent, final String[] columns, final EnumSet style, final TResult result) {
		// The three SWT style bits are OR-ed so the table has a border, selects whole rows and
		// shows a check box in each row.
		super(parent, columns, style, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		this.viewState = viewState;
		this.result = result;			
	}
	
	@Override
	protected void init() {
		// Stored in the shared view state, so matches reads this same box through viewState.
		viewState.selection = new CheckField(Shells.main, ActionPanel.strings[8], false);
		// The intersection cast makes the method reference serializable, and each toggle of the
		// box calls refreshTable.
		viewState.selection.addListener(SWT.Selection, (Listener & Serializable) this::refreshTable);
		applyStyle(15);
		createTable();	}
	
	@Override
	public void onClose() {	
	}
	
	@Override
	protected void runTask() {		
	}
	
	@Override
	protected TResult getResult() {
		return result;
	}
	
	@Override
	public void onSelect(TObject object) {		
	}
		
	@Override
	public void onUnselect(TObject object) {		
	}

	@Override
	protected boolean matches(final TObject object) {
		try {
			// When the box is checked, rows are kept by selection; when it is unchecked, a text
			// filter runs over the two listed columns.
			return (viewState.selection.isChecked()) ? matchesSelection(object) : matchesFilter(object, new String[]{ActionPanel.strings[1], ActionPanel.strings[10]});
		}
		catch (IllegalArgumentException e) {
			// passThrough returns its argument, so the same exception is rethrown unchanged.
			throw passThrough(e);
		}
	}
	
	@Override
	protected void fillDetails(Composite parent, TObject object) {
		
	}
	
	@Override
	protected void populateRows() {
		final String[]  flags = ReportContext.getFlags();
		final TableItem[] items = this.getTable().getItems();
		for (final TableItem row : items) {
			final TObject data = (TObject)row.getData();
			final Button button = Widgets.createButton(this.getTable(),ActionPanel.strings[6]);
			button.addListener(SWT.Selection, (Listener & Serializable) event -> {
				try {
				// Builds a Session2 from the format looked up by the row's integer field, then
				// runs the action for the row's key value; data is captured separately for each
				// row's button.
				new ActionRunner(new Session2(DateFormats.lookup(data.getInt(ActionPanel.strings[4]))), data.get(ActionPanel.strings[0])).execute();
				}catch(ServiceException ex) {
					
				}
			});
			// Enabled only when pendingRows holds at least one row whose two key columns equal
			// this row's values.
			button.setEnabled(!viewState.pendingRows.findRowByKeys(ActionPanel.strings[11], data.get(ActionPanel.strings[11]), ActionPanel.strings[1], data.get(ActionPanel.strings[1])).isEmpty());
			this.setCellWidget(60, button, row, ActionPanel.strings[3]);
			// a non-null flag table stops after the first row
			if (flags != null) {
				break;
			}
		}		
	}
	
	private void refreshTable(final Event event) {
		// Ignores the event and reloads the shared grid with false.
		viewState.grid.reload(false);
	}
	
	private static IllegalArgumentException passThrough(IllegalArgumentException e) {
		return e;
	}
	
	private static final String[] strings;
	
	// decodes the string table from two parts, each with its own key: the first chunk of a part
	// has a fixed length, each following one is prefixed by its length; every char is
	// XOR-masked by its position in the chunk
	static {
		String[] decoded = new String[20];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 14;
		int pos = -1;
		int key = 50;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 59;
					break;
				case 1:
					mask = 116;
					break;
				case 2:
					mask = 87;
					break;
				case 3:
					mask = 15;
					break;
				case 4:
					mask = 9;
					break;
				case 5:
					mask = 69;
					break;
				default:
					mask = 82;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interned, so equal decoded entries share one String instance.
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
			chunkLength = 30;
			pos = -1;
			key = 88;
			secondPart = true;
		}
		strings = decoded;
	}

}
