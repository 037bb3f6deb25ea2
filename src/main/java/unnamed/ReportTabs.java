/*
 * Builds a tab with two combo selectors above a content area, and rebuilds the area whenever
 * either selection changes. buildContent creates the selectors and the host, then calls refresh
 * once. refresh looks up the first selector's chosen object in the session's search results and
 * uses the second selector's index to build one of six views into the host. refresh reads host and
 * both selectors, so buildContent must run before it.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import app.auth.SessionState;

import tobject.TObject;
import tobject.TResult;

public class ReportTabs {

	/**
	 * Read from the session state when the instance is created; it supplies both the first
	 * selector's choices and the lookup in refresh.
	 */
	private final TResult searchResult =  SessionState.getInstance().getResults();	
	private Composite host;
	shop.ComboField firstSelector;
	shop.ComboField secondSelector;
	/**
	 * Labels for the second selector; position i matches case i in refresh, so reordering them
	 * means reordering the switch too.
	 */
	private final ArrayList<String> items;
	
	public ReportTabs() {
		super();
		items = new ArrayList<String>(Arrays.asList(
			S[9]
			, S[16]
			, S[0]
			, S[1]
			, S[15]
			, S[3]
		));
		
	}
	
	/**
	 * Creates a new folder holding one tab whose control is the content from buildContent.
	 */
	public void addTab(Composite parent) {
		TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(S[12]);
		tabItem.setControl(buildContent(tabFolder));
	}


	public void refresh() {
		// Clears the previous view before the newly selected one is built.
		shop.Widgets.clearChildren(this.host);
		
		TObject object = searchResult.searchObj(S[10], firstSelector.getValue());
		
		// An index outside 0 to 5, such as -1 with no selection, matches no case and leaves the
		// host empty.
		switch (secondSelector.getSelectionIndex()) {
		case 0:
			new StatsChartPanel(object).buildUi(host);	
			break;
		case 1:
			new ChartPanel(object.getInt(S[6]))
				.createContent(host);
			break;
		case 2:
			new ReportTabs2(object)
			.createContent(host);
			break;
		case 3:
			new ChartModeBuilder3(object).createContent(host);
			break;
		case 4:
			new TrendChartPanel(object.getInt(S[13])).createPanel(host);
			break;	
		case 5:
			new ChartModeBuilder4(object.getInt(S[13])).createContent(host);
			break;
		}
		
		
		// Lays out again so the newly created children get sized and shown.
		host.layout();
	}
	
	
	public Composite buildContent(Composite parent) {
		Composite p = shop.Widgets.createGrid(parent, 1);
		
		Composite selectorRow = shop.Widgets.createGrid(p, 4);
		selectorRow.setLayoutData(
			new GridData(SWT.CENTER, -1, false, false)
		);
		// Choices come from pairing two columns of the search results.
		firstSelector = new shop.ComboField(
			selectorRow
			, S[14]
			, searchResult.pairColumns(S[13], S[20])
		);

		// The intersection cast makes the lambda serializable as well as a Listener.
		firstSelector.addListener(SWT.Selection, (Listener & Serializable)(event) -> {
			refresh();
		});
		firstSelector.setWidth(180);
		
		secondSelector = new shop.ComboField(
			selectorRow
			, ""
			, items
		);
		
		secondSelector.addListener(SWT.Selection, (Listener & Serializable)(event) -> {
			refresh();
		});
		secondSelector.setWidth(180);
			
		// Created after the selector row, so it sits beneath it in the one-column grid.
		this.host = shop.Widgets.createFillGrid(p, 1);
		// Fills the host once with the view for the initial selections.
		refresh();
		return p;
	}
	
	private static final String[] S;
	// The string table is packed into length-prefixed chunks, each XOR-decoded with a per-part key.
	static {
		String[] s = new String[23];
		int count = 0;
		String packed = "";
		int chunkLength = 18;
		int key = 62;
		boolean lastPart = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] t = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 9;
					break;
					case 1: mask = 85;
					break;
					case 2: mask = 84;
					break;
					case 3: mask = 42;
					break;
					case 4: mask = 93;
					break;
					case 5: mask = 67;
					break;
					default: mask = 103;
					break;
				}
				t[index] = (char) (t[index] ^ (key ^ mask));
				index++;
			} while (index < t.length);
			s[count++] = new String(t).intern();
			if ((pos += chunkLength) < packed.length()) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			// The second part has its own first chunk length and key, and lastPart makes the loop
			// end after it.
			chunkLength = 11;
			key = 77;
			pos = -1;
			lastPart = true;
		}
		S = s;
	}
}
