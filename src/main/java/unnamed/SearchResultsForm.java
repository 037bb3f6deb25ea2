package unnamed;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import shop.BasePage;
import shop.CheckField;
import shop.Widgets;
import shop.DateFormats;

import tobject.TObject;
import tobject.TResult;

/**
 * Контрол отображения результатов поиска.
 */

class SearchResultsForm extends BasePage { 

	SearchResultsForm(TabbedFormPage owner, Composite parent, String[] columnNames, EnumSet permissions) {
		
		super(parent, columnNames, permissions);
		this.owner = owner;
		
	}
	
	@Override
	protected void decorateRow(Composite parent, TObject row) {	}
 
	@Override
	protected void addRowButtons() {
		
		boolean firstOnly = ListContext.firstOnly();
			
		for (TableItem tableItem : getTable().getItems()) {
			
			final TObject row = (TObject) tableItem.getData();

			Button button = Widgets.createButton(getTable(), strings[12]);
			button.addListener(SWT.Selection, (Listener & Serializable) e -> {
				Session2 session; 
				try {
					session = new Session2(DateFormats.find(row.getInt(strings[3])));
					new ActionRunner(session, row.get(strings[2])).execute();
				} catch (ServiceException e1) {
				}
			});
			
			addControl(60, button, tableItem, strings[7]);
			
			if (firstOnly) break;
			
		}
	}
	
	@Override
	public void onSelect(TObject row) { }

	@Override
	public void onRemove(TObject row) { }

	@Override
	protected void createControls() {

		setLayout(7);
		
		createTable();
		
		owner.emptyCheck = new CheckField(Shells.shell, strings[5], true);
		owner.emptyCheck.addListener(SWT.Selection, (Listener & Serializable) e -> {
			try {
				owner.itemTable.getTable().setEnabled(!owner.emptyCheck.isChecked());
			} catch (IllegalArgumentException e1) {
				throw rethrow(e1);
			}
		});
		
	}

	@Override
	protected TResult buildResult() {
		
		boolean firstOnly = ListContext.firstOnly();
		
		final TResult result = new TResult();
		
		for (int j : owner.selectedChoiceIndices()) {

			TObject server = DateFormats.find(j);
			if (DateFormats.isValid(server)) {
				Session2 session;
				try {
					session = new Session2(server);
					TResult rows = session.getResult();
					rows.addColumn(strings[15], "");
					rows.addColumn(strings[22], server.get(strings[9]));
					rows.addColumn(strings[0], String.valueOf(j));
					result.append(rows);
					result.forEach((row) -> {
						row.put(strings[14], row.get(strings[6]).toUpperCase() + "" + row.get(strings[3]));
					});
				} catch (ServiceException e) {
				}
			}
			
			if (firstOnly) break;
			
		}
		
		return result;
		
	}


	@Override
	protected void onClear() { }

	@Override
	public void onRefresh() { }

	@Override
	protected boolean matchesFilter(TObject row) {
		return matches(row, new String[] { strings[6], strings[1] });
	}

	private static IllegalArgumentException rethrow(IllegalArgumentException e) {
		return e;
	}

	final TabbedFormPage owner;

	private static final String[] strings;

	// Расшифровка строковых констант
	static {
		String[] s = new String[24];
		int count = 0;
		String data = "";
		int length = "".length();
		char chunkLength = '\f';
		int pos = -1;
		int key = 126;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] buf = data.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0 :
					mask = 6;
					break;
				case 1 :
					mask = 83;
					break;
				case 2 :
					mask = 93;
					break;
				case 3 :
					mask = 28;
					break;
				case 4 :
					mask = 118;
					break;
				case 5 :
					mask = 34;
					break;
				default :
					mask = 77;
					break;
				}
				buf[i] = (char) (buf[i] ^ (key ^ mask));
				i++;
			} while (i < buf.length);
			s[count++] = new String(buf).intern();
			if ((pos += chunkLength) < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) break;
			data = "";
			length = "".length();
			chunkLength = '\u0006';
			pos = -1;
			key = 51;
			secondPart = true;
		}
		strings = s;
	}

}
