/*
 * Shows an editor page for an existing item's properties and saves them through BranchHandler. The
 * constructor gathers content choices from the item's children. fillContent builds two text fields
 * and four combo fields in a two-column grid. checkInput uses matches to copy those values into
 * defaultObject and then saves it. The fields exist only after fillContent, so matches and
 * checkInput must run after it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

import shop.ComboField;
import shop.Widgets;
import shop.ItemEditor;
import shop.TextField2;
import tobject.TObject;

public class ItemPropertiesPage extends ItemEditor
{
	private final TObject item;
	/**
	 * Starts with one empty entry, which is also the content combo's initial selection.
	 */
	private final ArrayList<String> contentChoices = new ArrayList<String>(Arrays.asList(""));
	private final ArrayList<String> typeChoices = new ArrayList<String>(Arrays.asList(new String[] {strings27[3],
			strings27[13], strings27[17]}));
	private final ArrayList<String> statusChoices;
	private final ArrayList<String> sortChoices;
	private TextField2 valueField;
	private TextField2 commentField;
	private ComboField contentField;
	private ComboField typeField;
	private ComboField statusField;
	private ComboField sortField;
	/**
	 * Children are loaded before the title and message are set, so a ServiceException from
	 * BranchHandler stops construction first.
	 */
	public ItemPropertiesPage(Session2 session, TObject item) throws ServiceException
	{
		super(session);
		statusChoices = new ArrayList<String>(Arrays.asList(new String[] {strings27[11], strings27[4]}));
		sortChoices = new ArrayList<String>(Arrays.asList(new String[] {strings27[28], strings27[2]}));
		this.item = item;
		loadChildren();
		setTitle(strings27[6]);
		setMessage(strings27[14]);
	}
	private void loadChildren() throws ServiceException
	{
		// Only the null check matters here: when the shared state is null, the loop stops after
		// its first child, so at most one name is added.
		int[] flags = SyncSettingsPanel.getSharedState();
		List<TObject> children = BranchHandler.getChildren(item.get(strings27[21]));
		Iterator<TObject> iterator = children.iterator();
		while(iterator.hasNext())
		{
			TObject child = iterator.next();
			// A child is skipped when this attribute equals the excluded value, compared ignoring
			// case.
			if(!child.get(strings27[9]).equalsIgnoreCase(strings27[26]))
				contentChoices.add(child.get(strings27[8]));
			if(flags == null)
				break;
		}
	}
	@Override
	public void fillContent(Composite composite)
	{
		// The parameter is replaced by the grid, so every field below goes into its two columns.
		composite = Widgets.createGrid(composite, 2);
		valueField = new TextField2(composite, strings27[5], item.get(strings27[0]));
		commentField = new TextField2(composite, strings27[18], "", 512);
		contentField = new ComboField(composite, strings27[7], contentChoices, "");
		typeField = new ComboField(composite, strings27[20], typeChoices, strings27[12]);
		statusField = new ComboField(composite, strings27[16], statusChoices, strings27[23]);
		sortField = new ComboField(composite, strings27[10], sortChoices, strings27[27]);
	}
	/**
	 * Writes each field's value into the given object under its key. The sort value is written
	 * only when its field has one, so any existing sort entry is otherwise kept. Returns true in
	 * every case.
	 */
	@Override
	protected boolean matches(TObject item)
	{
		item.put(strings27[24], valueField.getValue());
		item.put(strings27[19], commentField.getValue());
		item.put(strings27[25], contentField.getValue());
		item.put(strings27[22], typeField.getValue());
		item.put(strings27[1], statusField.getValue());
		if(hasValue(sortField)) item.put(strings27[15], sortField.getValue());
		return true;
	}
	@Override
	protected boolean checkInput()
	{
		// Because matches returns true here, the save is attempted each time input is checked.
		if(matches(defaultObject))
		try
		{
			BranchHandler.saveItem(defaultObject);
			return true;
		}
		catch(ServiceException exc                                                                                    ) {Widgets.showError(exc.getMessage());}
		// Reached only after a failed save, once the error message has been shown.
		return false;
	}
	private static final String[] strings27;
	// Decodes the string table used by this page.
	static
	{
		String[] decoded = new String[29];
		int nextString = 0;
		String data = "";
		int strLen = data.length();
		// Each record is a length character followed by that many encoded characters; this is the
		// first record's length.
		char chunkSize = 9;
		int pos = -1;
		outer: while (true)
		{
			// Key for first-pass records; pos++ steps past the length character.
			int key = 39;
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
								// Second pass: store the string, then either read the next length
								// and continue with key 100, or publish the finished array and
								// stop.
								case 0:
									decoded[nextString++] = value;
									if ((pos += chunkSize) < strLen)
									{
										chunkSize = data.charAt(pos);
										break;
									}
									strings27 = decoded;
									break outer;
								// When the first data string runs out, switch to the second one
								// with a first record length of 11 and start the second pass.
								default:
									decoded[nextString++] = value;
									if ((pos += chunkSize) < strLen)
									{
										chunkSize = data.charAt(pos);
										continue outer;
									}
									data = "";
									strLen = data.length();
									chunkSize = 11;
									pos = -1;
									break;
							}
							key = 100;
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
						// The mask cycles with the character index; for example, index 9 uses the
						// case for 9 % 7 = 2.
						switch (index % 7)
						{
							case 0: mask = 101; break;
							case 1: mask = 70; break;
							case 2: mask = 126; break;
							case 3: mask = 18; break;
							case 4: mask = 7; break;
							case 5: mask = 29; break;
							default: mask = 67; break;
						}
						// Each character is XORed with the current key combined with that mask.
						chars[charIndex] = (char) (chars[charIndex] ^ (currentKey ^ mask));
						index++;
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
