/*
 * Builds a tabbed options page on top of Holder, taking its captions and lookup keys from a string
 * table that a static initializer fills once when the class loads. The constructor loads two
 * session results and keeps one column of values from each in firstList and secondList. createTabs
 * then adds the tabs in a fixed order, and each tab method returns a one-column composite that
 * holds its panel. A tab is only included when a feature check passes. The settings tab reads
 * system information, shows it as sizes in megabytes, and stores its panel in the panel field.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.auth.SessionState;

import shop.BasePage;
import shop.ComboField;
import shop.ConfigFlag;
import shop.CounterBox;
import shop.Holder;
import shop.LabelField;
import shop.TextField;
import shop.func.FormatUtil;

import tobject.TObject;
import tobject.TResult;

public class OptionsPage extends Holder {

	/**
	 * Kept for the object's lifetime; firstList is filled from one column of it in the
	 * constructor.
	 */
	final TResult baseResult;

	final ArrayList<String> firstList = new ArrayList<String>();

	/**
	 * Values come from detailResult, which has one row per distinct value of the key column, so
	 * the source column's values are collapsed by that key before they are copied here.
	 */
	final ArrayList<String> secondList = new ArrayList<String>();

	ComboField editor;

	BasePage panel;

	TResult result;

	TextField firstTextField;

	TextField secondTextField;

	TextField thirdTextField;

	TextField fourthTextField;

	CounterBox firstCounterBox;

	CounterBox secondCounterBox;

	CounterBox thirdCounterBox;

	CounterBox fourthCounterBox;

	final TResult sourceResult;

	final TResult detailResult;

	TResult summaryResult;

	/**
	 * The order matters: baseResult must be loaded before firstList is filled, and sourceResult
	 * must exist before detailResult is derived from it. A ServiceException from either load
	 * aborts construction.
	 */
	public OptionsPage(final Session2 session) throws ServiceException {
		super(session);
		baseResult = session.loadBaseResult(true);
		firstList.addAll(baseResult.getColumnValues(strings[22]));
		sourceResult = session.loadSourceResult(true);
		detailResult = sourceResult.distinctBy(strings[45]);
		secondList
				.addAll(detailResult.getColumnValues(strings[35]));
	}

	/**
	 * Tabs are added in the order general, detail, filter, secondary, list and settings, and SWT
	 * shows them in the order of their TabItem creation.
	 */
	public void createTabs(final Composite composite) {
		final TabFolder tabFolder = new TabFolder(composite, SWT.NONE);
		final TabItem tabItem1 = new TabItem(tabFolder, SWT.NONE);
		tabItem1.setText(strings[69]);
		tabItem1.setControl(createGeneralTab(tabFolder));
		final TabItem tabItem2 = new TabItem(tabFolder, SWT.NONE);
		tabItem2.setText(strings[31]);
		tabItem2.setControl(createDetailTab(tabFolder));
		final TabItem tabItem3 = new TabItem(tabFolder, SWT.NONE);
		tabItem3.setText(strings[0]);
		tabItem3.setControl(createFilterTab(tabFolder));
		final TabItem tabItem4 = new TabItem(tabFolder, SWT.NONE);
		tabItem4.setText(strings[2]);
		tabItem4.setControl(createSecondaryTab(tabFolder));
		// The list tab is only created when PageService reports the feature as enabled; otherwise
		// the folder has five tabs and settings follows secondary directly.
		if (PageService.isFeatureEnabled(strings[23])) {
			final TabItem tabItem5 = new TabItem(tabFolder, SWT.NONE);
			tabItem5.setText(strings[50]);
			tabItem5.setControl(createListTab(tabFolder));
		}
		final TabItem tabItem6 = new TabItem(tabFolder, SWT.NONE);
		tabItem6.setText(strings[44]);
		tabItem6.setControl(createSettingsTab(tabFolder));
	}

	private Composite createGeneralTab(final Composite composite) {
		final Composite content = shop.Widgets.createComposite(composite, 1);
		@SuppressWarnings("unused")
		final StatusPanel2 statusPanel = new StatusPanel2(this, content, new String[] { strings[33],
				strings[36], strings[52], strings[29], strings[21],
				strings[10] + SessionState.translate(strings[18])
						+ strings[27], strings[38], strings[53] });
		return content;
	}

	private Composite createSecondaryTab(final Composite composite) {
		final Composite content = shop.Widgets.createComposite(composite, 1);
		@SuppressWarnings("unused")
		final SecondaryPanel secondaryPanel = new SecondaryPanel(this, content, new String[] {
				strings[39], strings[13],
				strings[32] + SessionState.translate(strings[28]) + strings[42],
				strings[56] });
		return content;
	}

	private Composite createDetailTab(final Composite composite) {
		final Composite content = shop.Widgets.createComposite(composite, 1);
		@SuppressWarnings("unused")
		final DetailPanel2 detailPanel = new DetailPanel2(this, content, new String[] { strings[33],
				strings[13],
				strings[32] + SessionState.translate(strings[28]) + strings[42],
				strings[47] });
		return content;
	}

	private Composite createListTab(final TabFolder folder) {
		final Composite composite = shop.Widgets.createComposite(folder, 1);
		@SuppressWarnings("unused")
		final OptionsPage3 listPage = new OptionsPage3(this, composite, new String[] {
				strings[61], strings[43], strings[67], strings[62], strings[17],
				strings[20], strings[40], strings[7], strings[66], strings[15], strings[63], strings[49] });
		return composite;
	}

	/**
	 * The system-information group is filled first, then a spacer and the settings panel are
	 * added, whatever happened in the group.
	 */
	private Composite createSettingsTab(final Composite composite) {
		final Composite content = shop.Widgets.createComposite(composite, 1);
		// If getSystemInfo or any later call in this block throws ServiceException, the exception
		// is dropped. The tab then shows no group, or a group with only the fields added before
		// the failure, and the spacer and settings panel are still built.
		try {
			final TObject settings = PageService.getSystemInfo();
			final Composite group = shop.Widgets.createGroup(content, strings[64], 4);
			// Each of the eight fields pairs a label looked up from settings with the value of a
			// second key, formatted as a size in megabytes.
			new LabelField(group, settings.getLabel(strings[48]),
					FormatUtil.formatSize(settings.get(strings[68]), FormatUtil.MB));
			new LabelField(group, settings.getLabel(strings[11]),
					FormatUtil.formatSize(settings.get(strings[14]), FormatUtil.MB));
			new LabelField(group, settings.getLabel(strings[4]),
					FormatUtil.formatSize(settings.get(strings[3]), FormatUtil.MB));
			new LabelField(group, settings.getLabel(strings[60]),
					FormatUtil.formatSize(settings.get(strings[30]), FormatUtil.MB));
			new LabelField(group, settings.getLabel(strings[51]),
					FormatUtil.formatSize(settings.get(strings[41]), FormatUtil.MB));
			new LabelField(group, settings.getLabel(strings[5]),
					FormatUtil.formatSize(settings.get(strings[54]), FormatUtil.MB));
			new LabelField(group, settings.getLabel(strings[65]),
					FormatUtil.formatSize(settings.get(strings[19]), FormatUtil.MB));
			new LabelField(group, settings.getLabel(strings[25]),
					FormatUtil.formatSize(settings.get(strings[55]), FormatUtil.MB));
		} catch (final ServiceException ignored) {
		}
		shop.Widgets.addSpacer(content, 5);
		// Unlike the other tabs, this panel is stored in a field, so the page can reach it after
		// the tab is built.
		panel = new SettingsPanel3(this, content, new String[] {
				strings[37], strings[71], strings[24], strings[70],
				strings[59], strings[6], strings[34], strings[57], strings[1] });
		return content;
	}

	private Composite createFilterTab(final Composite composite) {
		final Composite content = shop.Widgets.createComposite(composite, 1);
		@SuppressWarnings("unused")
		final ResultPage2 resultPage = new ResultPage2(this, content, new String[] { strings[8],
				strings[33], strings[37], strings[16], strings[46],
				strings[26], strings[9], strings[12], strings[58] }, EnumSet
				.of(ConfigFlag.T_NOREFRESHICON));
		return content;
	}
	/**
	 * Holds 72 entries, filled once by the static initializer before any constructor or tab method
	 * reads it.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[72];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first segment's length is fixed here. Every later length is read from the character
		// that comes just before its segment.
		int segmentLength = 22;
		int key = 4;
		int offset = -1;
		boolean secondPart = false;
		// Each encoded block holds length-prefixed segments, XOR-decoded with a per-block key
		while (true) {
			// This skips the length character that was read at the end of the previous pass.
			// Starting at -1 makes the first segment begin at offset 0.
			offset++;
			final char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by character position. For example, at
				// index 8 we get 8 % 7 = 1, so mask is 4, and with key 4 the XOR factor is 4 ^ 4 =
				// 0, leaving that character unchanged.
				switch (index % 7) {
				case 0:
					mask = 123;
					break;
				case 1:
					mask = 4;
					break;
				case 2:
					mask = 24;
					break;
				case 3:
					mask = 14;
					break;
				case 4:
					mask = 94;
					break;
				case 5:
					mask = 97;
					break;
				default:
					mask = 5;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Each decoded segment takes the next slot in the table, so the order of the segments
			// in the data decides the index each string gets.
			decoded[count++] = new String(chars).intern();
			offset += segmentLength;
			// If characters remain, the one at offset gives the next segment length, and the loop
			// continues.
			if (offset < dataLength) {
				segmentLength = data.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}
			// When the first block runs out, the loop decodes a second block with its own key (55)
			// and its own first length (26). After that second block runs out, the loop exits.
			secondPart = true;
			data = "";
			dataLength = data.length();
			segmentLength = 26;
			key = 55;
			offset = -1;
		}
		strings = decoded;
	}
}
