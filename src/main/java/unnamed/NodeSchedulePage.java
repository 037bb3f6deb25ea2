package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.ToolItem;

import shop.BasePage;
import shop.ChoiceList;
import shop.DateFormats;
import shop.Widgets;
import shop.func.DateUtil;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

class NodeSchedulePage extends BasePage {
	final TObject settings;
	final TabItem tabItem;
	final ScheduleHost host;
	private static final String[] strings;

	// Decodes the string table from its two encoded blocks.
	static {
		String[] decoded = new String[44];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		int key = 76;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 30;
						break;
					case 1:
						mask = 33;
						break;
					case 2:
						mask = 2;
						break;
					case 3:
						mask = 16;
						break;
					case 4:
						mask = 55;
						break;
					case 5:
						mask = 14;
						break;
					default:
						mask = 2;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\t';
			position = -1;
			key = 49;
		}
		strings = decoded;
	}

	NodeSchedulePage(final ScheduleHost host, final Composite composite,
			final ChoiceList maskCollection, final TObject settings, final TabItem tabItem) {
		super(composite, maskCollection);
		this.host = host;
		this.settings = settings;
		this.tabItem = tabItem;
	}

	@Override
	protected void init() {
		super.setToolbarFlags(7);
		final ToolItem searchItem = super.addToolItem(NodeSchedulePage.strings[10]);
		searchItem.addListener(SWT.Selection, (Listener & Serializable) event -> this.handleSearch(settings, event));
		final ToolItem editItem = super.addToolItem(NodeSchedulePage.strings[43]);
		editItem.addListener(SWT.Selection, (Listener & Serializable) event -> this.handleEdit(settings, tabItem, event));
		getTable().setData(NodeSchedulePage.strings[8], Boolean.TRUE);
	}

	@Override
	protected void refreshView() {
		this.host.state.context.reload(Mode.NODESSCHEDULE);
	}

	@Override
	protected TResult runQuery() {
		try {
			this.host.state.retryCount = 0;
			TResult result = this.host.state.context.query(
					this.settings.get(NodeSchedulePage.strings[42]), this.settings.get(NodeSchedulePage.strings[11]));
			this.host.state.retryCount = result.size();
			return result;
		} catch (ServiceException ex) {
			Widgets.showError(ex.getMessage());
			return null;
		}
	}

	@Override
	protected String formatValue(final TObject row, final String column) {
		if (column.equalsIgnoreCase(NodeSchedulePage.strings[36])) {
			if (row.matchesAny(column, new String[] { NodeSchedulePage.strings[32] })) {
				return NodeSchedulePage.strings[13];
			}
			return NodeSchedulePage.strings[22];
		}
		if (column.equalsIgnoreCase(NodeSchedulePage.strings[28])) {
			if (row.get(NodeSchedulePage.strings[28]).charAt(0) == '@') {
				return row.get(column) + NodeSchedulePage.strings[24];
			}
		}
		if (column.equalsIgnoreCase(NodeSchedulePage.strings[27])) {
			return row.get(column) + " " + row.get(NodeSchedulePage.strings[41]).toLowerCase();
		}
		if (column.equalsIgnoreCase(NodeSchedulePage.strings[14])) {
			if (row.matchesAny(NodeSchedulePage.strings[39],
					new String[] { NodeSchedulePage.strings[1] })) {
				return row.get(NodeSchedulePage.strings[16]);
			}
			return DateFormats.format(row.get(column));
		} else {
			if (column.equalsIgnoreCase(NodeSchedulePage.strings[34])) {
				return row.getFormatted(column);
			}
			if (column.equalsIgnoreCase(NodeSchedulePage.strings[25])) {
				return MyShop.subString(row.get(column), 5);
			}
			if (column.equalsIgnoreCase(NodeSchedulePage.strings[29])) {
				return DateUtil.formatTime(row.get(column));
			}
			if (column.equalsIgnoreCase(NodeSchedulePage.strings[30])) {
				if (row.get(NodeSchedulePage.strings[17])
						.equalsIgnoreCase(NodeSchedulePage.strings[7])) {
					return NodeSchedulePage.strings[26];
				}
				return this.translate(row.get(column));
			} else {
				if (column.equalsIgnoreCase(NodeSchedulePage.strings[19])) {
					return row.get(NodeSchedulePage.strings[0]) + " "
							+ row.get(NodeSchedulePage.strings[6]).toLowerCase();
				}
			}
		}
		return row.get(column);
	}

	@Override
	protected void startTask() {
		new ScheduleRunner(this, this.host.state.context).run();
	}

	@Override
	protected boolean accepts(final TObject tObject) {
		return true;
	}

	@Override
	public void onReset() {
	}

	@Override
	public void submit(final TObject tObject) {
		try {
			final ConfirmSaveDialog confirmSaveDialog = new ConfirmSaveDialog(this.host.state.context,
					this.host.state.context.load(tObject.get(NodeSchedulePage.strings[33]),
							tObject.get(NodeSchedulePage.strings[23])));
			final boolean saved = confirmSaveDialog.open();
			this.refresh(saved);
		} catch (ServiceException ex) {
		}
	}

	@Override
	public void deleteRecord(final TObject tObject) {
		final String k = tObject.getText(NodeSchedulePage.strings[28]);
		final String value = tObject.get(NodeSchedulePage.strings[11]);
		if (!Widgets.confirm(NodeSchedulePage.strings[9] + k + NodeSchedulePage.strings[12] + value + "")) {
			return;
		}
		try {
			this.host.state.context.delete(tObject.get(NodeSchedulePage.strings[11]),
					tObject.get(NodeSchedulePage.strings[28]));
			this.refresh(true);
		} catch (ServiceException ex) {
			Widgets.showError(ex.getMessage());
		}
	}

	@Override
	protected void buildPanel(final Composite composite, final TObject tObject) {
	}

	/**
	 * Handles the edit.
	 *
	 * @param tObject -
	 *                the tObject.
	 * @param tabItem -
	 *                the tabItem.
	 * @param event   -
	 *                the event.
	 */
	private void handleEdit(final TObject tObject, final TabItem tabItem, final Event event) {
		try {
			final boolean changed = new RecordValidator(this.host.state.context, tObject).open();
			this.refresh(changed);
			if (changed) {
				Widgets.updateTab(tabItem, this.host.state.retryCount);
			}
		} catch (ServiceException ex) {
			Widgets.showError(ex.getMessage());
		}
	}

	/**
	 * Handles the search.
	 *
	 * @param tObject -
	 *                the tObject.
	 * @param event   -
	 *                the event.
	 */
	private void handleSearch(final TObject tObject, final Event event) {
		try {
			final SearchSettingsPage searchSettingsPage = new SearchSettingsPage(this.host.state.context,
					tObject.get(NodeSchedulePage.strings[11]));
			if (searchSettingsPage.openDialog()) {
				setValue(NodeSchedulePage.strings[28],
						searchSettingsPage.getResult().get(NodeSchedulePage.strings[28]));
			}
		} catch (ServiceException ex) {
			Widgets.showError(ex.getMessage());
		}
	}
}
