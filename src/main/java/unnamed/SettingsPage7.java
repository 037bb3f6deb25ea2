/*
 * Settings page on BasePage that lists TObject rows in a table, shows a detail section for the
 * selected row, and adds controls that feed a shared SettingsForm. init builds the header and
 * table, puts two number combos on the form and adds a status combo whose button saves the status
 * and refreshes the page. submit passes one data value, both combo numbers and the status to
 * form.launchDialog and returns the form's checkedItems. The per-column text, color and font hooks
 * look up column names in the static strings table, which the class initializer fills before any
 * instance exists.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import shop.BasePage;
import shop.ChoiceList;
import shop.ColorName;
import shop.ComboField;
import shop.LabelField;
import shop.Renderer;
import shop.Widgets;
import shop.func.DateUtil;
import tobject.TObject;
import tobject.TResult;

class SettingsPage7 
extends BasePage {
	/**
	 * data supplies the value passed on submit, and params supplies the id used when the status is
	 * stored.
	 */
	final TObject data, params;
	final SettingsForm form;
	SettingsPage7(SettingsForm form, Composite pageContainer, ChoiceList pageButtons, TObject params, TObject data) {
		super(pageContainer, pageButtons);
		this.form = form;
		this.params = params;
		this.data = data;
	}
	
   @Override
	protected void init() {
		initHeader();
		initTable();
		// Both combos are stored on the form because submit reads them, so init must run before
		// submit.
		form.firstNumberField=new ComboField(Shells.container, strings[14], form.firstNumberOptions, "").width(100);	
		form.secondNumberField=new ComboField(Shells.container, strings[5], form.secondNumberOptions, strings[6]).width(100);
		ComboField choices = new ComboField(Shells.container, strings[20], app.Startup.statusOptions, form.statusText).width(100);
		Button button=Widgets.createButton(Shells.container);
		// The intersection cast makes the lambda Serializable as well as a Listener.
		button.addListener(SWT.Selection, (Listener & Serializable) event -> {
			// The status is copied into the form first, so the store update and a later submit use
			// the same value.
			form.statusText=choices.getValue();
			app.Startup.sessionStore.updateStatus(params.getLong(strings[15]), form.statusText);
			refresh(true);
		});
	}

   @Override
	public void onClose() {}

   @Override
	protected TResult submit() {
	    // Argument order matters: the second number field is passed before the first.
	    form.launchDialog(data.get(strings[13]),
	    				 form.secondNumberField.getIntValue(),
	    				 form.firstNumberField.getIntValue(),
	    				 form.statusText);
	   
		return form.checkedItems;
	}

	   @Override
		public String getText(TObject obj, String col) {

			try {
				// Column names are compared without case, and only this column goes through
				// DateUtil.
				if (col.equalsIgnoreCase(strings[0]))
					return DateUtil.formatDate(obj.get(col));
				return obj.get(col);
			}catch(final IllegalArgumentException ex) {
				throw(ex);
			}
		}

	   @Override
		public void bindData(TObject obj) {}

	   @Override
		public void clearData(TObject obj) {}

	   @Override
		protected Color getBackground(TObject obj, String col) {
			try {
				// Only this column gets a white background, and getFont gives the same column bold
				// text; null keeps the default.
				if (col.equalsIgnoreCase(strings[10])) {
					return (ColorName.WHITE.get());
				}
				return null;
			}catch(final IllegalArgumentException ex) {
				throw(ex);
			}
		}

	   @Override
		protected Font getFont(TObject obj, String col) {
			try {
				if (col.equalsIgnoreCase(strings[10]))
					return(boldFont);
				return null;
			}catch(final IllegalArgumentException ex) {
				throw(ex);
			}
		}

	   @Override
		protected Color getForeground(TObject obj, String col) {
			try {
				// Only this column is colored: red if the first check matches, yellow if the
				// second does, and black otherwise.
				if (col.equalsIgnoreCase(strings[11])) {
				if (obj.valueEqualsAny(strings[16],"",
								"",""))
						return (ColorName.RED.get());
				else
				if (obj.valueEqualsAny(strings[17], new String[] {""}))
					return (ColorName.YELLOW2.get());
				else
					return (ColorName.BLACK.get());
				}
			}catch(final IllegalArgumentException ex) {
				throw(ex);
			}
			return null;
		}

	   @Override
		protected void openDialog() {
			new EditorDialog(this,form.context).open();

		}

	   @Override
		protected boolean isEnabled(TObject obj) {
			// Every row is enabled, whatever its content.
			return true;
		}



	    @Override
		protected void buildContent(Composite parent, TObject obj) {
			// Fields go into a two-column grid in section 1, so each label pairs with the widget
			// after it.
			Composite compClient = Widgets.createGrid(getSection(1), 2);
			new LabelField(compClient, strings[9], DateUtil.formatDate(obj.get(strings[1]))).show();
			Renderer.render(form.context, compClient,obj.get(strings[10]));
			Widgets.createLabel(compClient, strings[21]);
			Text textMessage=new Text(compClient,SWT.BORDER | SWT.MULTI | SWT.WRAP);
			textMessage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			textMessage.setText(obj.get(strings[3]));
			// The message box is prefilled with the row's value and fixed at 40 high.
			Widgets.setHeight(textMessage, 40);
		}


private static final String[] strings;
// Decodes the string table: each segment is XOR-ed with the part key and a 7-step mask.
static {

		// The table has 22 entries, and i counts entries written across both parts.
		String[] decrypted = new String[22];
		int i = 0;
		String encoded = "";
		int length = encoded.length();
		char segmentLength = '\t';
		int offset = -1;
		int partKey = 114;
		boolean lastPart = false;
		while (true) {
			// offset is advanced first so the length character in front of each segment is
			// skipped.
			offset++;
			String value = encoded.substring(offset, offset + segmentLength);
			char[] charArray = value.toCharArray();
			int charOffs = 0;
			do {
				int mask;
				switch (charOffs % 7) {
					case 0: mask = 108; break;
					case 1: mask = 125; break;
					case 2: mask = 67; break;
					case 3: mask = 55; break;
					case 4: mask = 52; break;
					case 5: mask = 47; break;
					default: mask = 110; break;
				}
				charArray[charOffs] = (char) (charArray[charOffs] ^ (partKey ^ mask));
				charOffs++;
			} while (charOffs < charArray.length);
			decrypted[i++] = new String(charArray).intern();
			offset += segmentLength;
			if (offset < length) {
				// Each later segment's length is read from the character that follows the previous
				// segment.
				segmentLength = encoded.charAt(offset);
				continue;
			}
			// When the first part ends, the loop resets to the second part with its own key and
			// first length, and lastPart stops it after that part.
			if (lastPart) {
				break;
			}
			encoded = "";
			length = encoded.length();
			segmentLength = '\b';
			offset = -1;
			partKey = 87;
			lastPart = true;
		}
		strings = decrypted;
	}
}
