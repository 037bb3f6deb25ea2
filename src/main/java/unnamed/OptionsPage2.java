/*
 * Shows an editor page that creates a new item from a tag selection and several choices. The
 * constructor reads the tag list from the calling page's config, and it fills the item, content
 * and status choices from BranchHandler. fillContent builds the tag table, five combo fields and a
 * spinner in a two-column grid; choosing a status filters the table. checkInput uses matches to
 * fill defaultObject, creates an item from it, and copies the same values onto the result. The
 * fields exist only after fillContent.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.ComboField;
import shop.Widgets;
import shop.ItemEditor;
import shop.SpinnerField;
import shop.TablePanel;
import tobject.TObject;

public class OptionsPage2 extends ItemEditor
{
	private TablePanel tagStructure;
	private final ArrayList<String> contentChoices = new ArrayList<String>();
	/**
	 * Status and item choices start with a blank entry. Content choices do not, and the content
	 * field is required in matches.
	 */
	private final ArrayList<String> statusChoices = new ArrayList<String>(Arrays.asList(""));
	private final ArrayList<String> itemChoices = new ArrayList<String>(Arrays.asList(""));
	private final ArrayList<String> sortChoices;
	private final ArrayList<String> valueChoices;
	private ComboField statusField;
	private ComboField contentField;
	private ComboField valueField;
	private ComboField sortField;
	private ComboField itemField;
	private SpinnerField countField;
	private final ArrayList<String> tags;
	/**
	 * Width given to every combo field through setWidth.
	 */
	final int top;
	public OptionsPage2(Session2 session, BasePage page)throws ServiceException
	{
		super(session);
		sortChoices = new ArrayList<String>(Arrays.asList(new String[] {strings26[34],strings26[11],strings26[5]}));
		valueChoices = new ArrayList<String>(Arrays.asList(new String[] {"",strings26[29],strings26[33]}));
		top = 200;

		// Read before the message is set, because the message depends on whether this list is
		// empty.
		tags = page.getConfig().getList(strings26[21]);
		loadEntries();

		setTitle(strings26[16]);
		setResizable(true);
		setMessage((tags.isEmpty() ? strings26[20] : strings26[9]));
	}
	private void loadEntries() throws ServiceException
	{
		// Only its null check matters: with null shared state, at most the first item is examined.
		int[] flags = SyncSettingsPanel.getSharedState();
		List<TObject> items = BranchHandler.getItems(true);
		Iterator<TObject> iterator = items.iterator();
		while(iterator.hasNext())
		{
			TObject item = iterator.next();
			String kind = item.get(strings26[18]);
			String name = item.get(strings26[32]);
			// A second lookup by name supplies the category, which costs one extra BranchHandler
			// call per item.
			String category = BranchHandler.getItem(name).get(strings26[10]);
			// Kinds are compared ignoring case. Item choices take two kinds and content choices
			// take two others; content choices also exclude one category.
			if(kind.equalsIgnoreCase(strings26[6]) || kind.equalsIgnoreCase(strings26[19]))
				this.itemChoices.add(name);
			if(!category.equalsIgnoreCase(strings26[8])
					&& (kind.equalsIgnoreCase(strings26[38]) || kind.equalsIgnoreCase(strings26[15])))
				contentChoices.add(name);
			if(flags == null)
				break;
		}
		// Appended after the loop, so the blank entry stays first.
		statusChoices.addAll(BranchHandler.getConfig().getList(strings26[25]));
	}
	@Override
	public void fillContent(Composite parent)
	{
		Composite grid = Widgets.createGrid(parent, 2);
		this.tagStructure = new TablePanel(grid, tags, strings26[31], 8);
		// The table spans both grid columns, and the span is set before build.
		tagStructure.setSpan(2);
		tagStructure.build();
		statusField = new ComboField(grid, strings26[27], statusChoices, "").setWidth(top);
		// filter the tag table by the chosen status
		statusField.addListener(SWT.Selection, (Listener & Serializable) event -> {tagStructure.setFilter(statusField.getSelectedText());} );

		contentField = new ComboField(grid, strings26[0], contentChoices, "").setWidth(top);
		itemField = new ComboField(grid, strings26[36], itemChoices, "").setWidth(top);
		sortField = new ComboField(grid, strings26[12], sortChoices, strings26[2])
			.setWidth(top);
		countField = new SpinnerField(grid, strings26[14], 1, 1, 999);

		valueField = new ComboField(grid, strings26[26], valueChoices, "")
			.setWidth(top);
	}
	/**
	 * Tag and status values are written before the required content check, so a false return can
	 * still leave those keys set. The tag value is written only when the table has one.
	 */
	@Override
	protected boolean matches(TObject item)
	{
		if(hasValue(tagStructure)) item.put(strings26[30], tagStructure.getValue());
		item.put(strings26[13], statusField.getValue());
		if(!checkRequired(contentField)) return false;
		item.put(strings26[4], contentField.getValue());
		item.put(strings26[3], itemField.getValue());
		item.put(strings26[28], countField.getValue());
		item.put(strings26[39], sortField.getValue());
		item.put(strings26[22], valueField.getValue());
		return true;
	}
	@Override
	protected boolean checkInput()
	{
		// When the required content is missing, nothing is created and false is returned.
		if(matches(defaultObject))
			try
		{
			// The created object receives the same field values again; the result of this second
			// matches call is not used.
			matches(BranchHandler.createItem(defaultObject));
			return true;
		}
		catch(ServiceException exc                                                                                    ) {Widgets.showError(exc.getMessage());}
		return false;
	}

	private static final String[] strings26;
	// Decodes the string table used by this page.
	static
	{
		// Holds forty strings, read as records of a length character followed by that many encoded
		// characters, starting with length 17.
		String[] decoded = new String[40];
		int nextString = 0;
		String data = "";
		int strLen = data.length();
		char chunkSize = 17;
		int pos = -1;
		outer: while (true)
		{
			// Key for first-pass records; pos++ steps past each length character.
			int key = 61;
			pos++;
			String currentStringPart = data.substring(pos, pos + chunkSize);
			int lastIndex = -1;
			while (true)
			{
				int mode = lastIndex;
				char[] chars = currentStringPart.toCharArray();
				int charsLength = chars.length;
				int index = 0;
				int currentKey = key;
				boolean decodedChar = charsLength > 1;
				while (true)
				{
					if (decodedChar)
					{
						if (charsLength <= index)
						{
							String value = new String(chars).intern();
							switch (mode)
							{
								case 0:
									decoded[nextString++] = value;
									if ((pos += chunkSize) < strLen)
									{
										chunkSize = data.charAt(pos);
										break;
									}
									// Published only when the second pass reaches the end of its
									// data.
									strings26 = decoded;
									break outer;
								default:
									decoded[nextString++] = value;
									if ((pos += chunkSize) < strLen)
									{
										chunkSize = data.charAt(pos);
										continue outer;
									}
									// After the first data string ends, the second is read from
									// its start with record length 6, and key 72 is then applied.
									data = "";
									strLen = data.length();
									chunkSize = 6;
									pos = -1;
									break;
							}
							key = 72;
							pos++;
							currentStringPart = data.substring(pos, pos + chunkSize);
							lastIndex = 0;
							break;
						}
						decodedChar = false;
						continue;
					}
					int charIndex = index;
					while (true)
					{
						int mask;
						// Masks repeat every seven characters, so index 7 reuses the mask for
						// index 0.
						switch (index % 7)
						{
							case 0: mask = 93; break;
							case 1: mask = 3; break;
							case 2: mask = 86; break;
							case 3: mask = 61; break;
							case 4: mask = 54; break;
							case 5: mask = 88; break;
							default: mask = 62; break;
						}
						chars[charIndex] = (char) (chars[charIndex] ^ (currentKey ^ mask));
						index++;
						// With the nonzero keys used here, one character is transformed per step
						// before the length is checked again.
						if (currentKey != 0)
						{
							decodedChar = true;
							break;
						}
						charIndex = currentKey;
					}
				}
			}
		}
	}
}
