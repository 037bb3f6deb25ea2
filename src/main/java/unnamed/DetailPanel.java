/*
 * Lists the TObject rows of a ChoiceList in a filterable table whose data comes from a shared
 * PageState. getResult calls read on that state before returning its result, so each call returns
 * the state as of a fresh read. runTask starts a TaskRunner bound to this page.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import shop.BasePage;
import shop.ChoiceList;
import shop.TaskRunner;
import tobject.TObject;
import tobject.TResult;

class DetailPanel extends BasePage {

	final PageState context;
	
	DetailPanel(PageState  context, Composite parent, ChoiceList list) {
		super(parent, list);
		this.context = context;
		
	}
	
	@Override
	protected void init() {
		createTable();
		applyStyle(7);
	}
	
	@Override
	public void onClose() {		
		
	}
	
	@Override
	protected TResult getResult() {
		context.read();
		return context.result;
	}
	
	@Override
	protected boolean matches(final TObject object) {		
		// The text filter is applied over the two listed columns.
		return matchesFilter(object, new String[]{strings[1], strings[2]});		
	}
	
	@Override
	protected void runTask() {
		// The runner gets this page plus the first table entry as its argument.
		new TaskRunner(this, strings[0]).execute();
	}
	
	@Override
	public void onSelect(TObject object) {
		
	}
		
	@Override
	public void onUnselect(TObject object) {
		
	}
	
	@Override
	protected void fillDetails(Composite parent, TObject object) {
		
	}
	
	private static final String[] strings;
	
	// decodes the string table: the first chunk has a fixed length, each following one
	// is prefixed by its length; every char is XOR-masked by its position in the chunk
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 13;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 12;
					break;
				case 1:
					mask = 76;
					break;
				case 2:
					mask = 16;
					break;
				case 3:
					mask = 42;
					break;
				case 4:
					mask = 96;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 80;
					break;
				}
				chars[index] = (char) (chars[index] ^ (59 ^ mask));
				index++;
			} while (index < chars.length);
			// Interned, so repeated entries share one instance, and count walks the three slots in
			// order.
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= dataLength) {
				break;
			}
			// The char right after a chunk gives the next chunk's length. pos lands on that char
			// here, and the loop's pos++ skips past it before the next substring.
			chunkLength = data.charAt(pos);
		}
		strings = decoded;
	}
	
	
}
