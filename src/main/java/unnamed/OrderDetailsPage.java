package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import shop.BasePage;
import shop.ColorName;
import shop.ConfigFlag;
import shop.DateFormats;
import shop.LabelField;
import shop.Widgets;
import shop.func.FormatUtil;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

class OrderDetailsPage extends BasePage {
	
	final SyncSettingsPanel host;
	private static final String[] STRINGS;

	// Decodes the encoded string table: each segment is prefixed by its length
	// and XORed with a key and a rotating mask.
	static {
		String[] decoded = new String[28];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char segmentLength = '\u0004';
		int pos = -1;
		int key = 13;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 78;
					break;
				case 1:
					mask = 10;
					break;
				case 2:
					mask = 18;
					break;
				case 3:
					mask = 55;
					break;
				case 4:
					mask = 35;
					break;
				case 5:
					mask = 90;
					break;
				default:
					mask = 1;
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
			segmentLength = '\u0017';
			pos = -1;
			key = 42;
		}
		STRINGS = decoded;
	}

	OrderDetailsPage(final SyncSettingsPanel panel, final Composite parent,
			final String[] columns, final EnumSet<ConfigFlag> flags) {
		this.host = panel;
		super(parent, columns, flags);
	}

	@Override
	protected void initContent() {

	}

	@Override
	protected TResult getResult() {
		return host.localResults;
	}

	@Override
	protected void openEditor() {
		EditorDialog dialog = new EditorDialog(host, this);
		dialog.open();
	}

	@Override
	protected boolean acceptsRow(TObject row) {
		return true;
	}

	@Override
	public String formatCell(TObject row, String column) {
		if (column.equalsIgnoreCase(STRINGS[10])) {
			return FormatUtil.format(row.get(column), FormatUtil.DATE_FORMAT);
		}
		else if (column.equalsIgnoreCase(STRINGS[20])) {
			return row.get(column) + STRINGS[9];
		} else if (column.equalsIgnoreCase(STRINGS[23])) {
			return row.formatLong(column);
		}
		return row.get(column);
	}

	@Override
	protected Font cellFont(final TObject row, final String key) {
		if (key.equalsIgnoreCase(STRINGS[17])) {
			return this.boldFont;
		}
		return null;
	}

	@Override
	protected Color cellForeground(final TObject row, final String key) {
		if (key.equalsIgnoreCase(STRINGS[1])) {
			return DateFormats.colorFor(row.get(key));
		}
		return null;
	}

	@Override
	protected Color cellBackground(TObject row, final String key) {
		if (key.equalsIgnoreCase(STRINGS[17])) {
			return ColorName.WHITE.toColor();
		}
		return null;
	}

	@Override
	public void onRowChanged(final TObject row) {

	}

	@Override
	public void onDispose() {

	}

	@Override
	public void deleteRow(final TObject row) {
		if (Widgets.confirm(STRINGS[22])) {
			host.restClient.deleteTask(row.get(STRINGS[6]));
			host.active = true;
			MyShop.markChanged(Integer.valueOf(2));
			setChanged(true);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void buildDetails(Composite row, TObject object) {
		final Composite container = createContainer(2);
		final Composite parent = Widgets.createGrid(container, 3);
		final Composite tableArea = Widgets.createGrid(container, 1);

		TObject detail = (TObject) object.getObject(STRINGS[12]);
		new LabelField(parent, STRINGS[0], detail.get(STRINGS[15]));
		new Label(parent, SWT.NONE);

		new LabelField(parent, STRINGS[3], detail.get(STRINGS[25]));
		new Label(parent, SWT.NONE);

		new LabelField(parent, STRINGS[4], detail.get(STRINGS[17]));
		new Label(parent, SWT.NONE);

		new LabelField(parent, STRINGS[8], detail.get(STRINGS[18]));
		new Label(parent, SWT.NONE);

		new LabelField(parent, STRINGS[5], detail.get(STRINGS[27]));
		new Label(parent, SWT.NONE);

		new LabelField(parent, STRINGS[7], detail.get(STRINGS[14]) + STRINGS[16]);
		new Label(parent, SWT.NONE);

		new LabelField(parent, STRINGS[26], detail.get(STRINGS[21]));
		new Label(parent, SWT.NONE);

		new LabelField(parent, STRINGS[13], detail.get(STRINGS[24]));
		new Label(parent, SWT.NONE);

		new LabelField(parent, STRINGS[2], FormatUtil.format(detail.get(STRINGS[11]), FormatUtil.DATE_FORMAT));
		new Label(parent, SWT.NONE);

		new DetailTable(this, tableArea, new String[] { STRINGS[19] },
				EnumSet.of(ConfigFlag.NO_HEADER, ConfigFlag.NO_DETAILS), detail);
	}

}
