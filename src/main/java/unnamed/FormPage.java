/*
 * Shows a result record for the workspace key, plus a date, a time and two labeled fields from the
 * record it links to. It also attaches selection listeners that re-read a value or re-check a
 * status through the session. Service failures are reported in error dialogs. Every text key and
 * label comes from a static string table built once when the class loads.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;

import shop.BasePage;
import shop.DateFormats;
import shop.LabelField;
import shop.Widgets;
import tobject.TObject;
import tobject.TResult;

class FormPage extends BasePage {

	/**
	 * Cast to Group in loadResult, so a non-Group container makes that step throw
	 * ClassCastException.
	 */
	final Composite container;

	final Workspace context;

	FormPage(Workspace context,Composite parent,String[] path,Composite container) {
		super(parent,path);
		this.context=context;
		this.container=container;
	}

	@Override
	protected void addListeners() {
		setup();
		// Each click builds a new reader from the session and key and passes its value to
		// onResult.
		getControl(strings[12]).addListener(SWT.Selection,(Listener&Serializable)e->{
			try {
				onResult(new ValueReader(context.session,context.key).read());
			} catch(ServiceException x) {
				Widgets.showError(x.getMessage());
			}
		});
		// The status listener is attached only when the session enables this feature key.
		if(context.session.isEnabled(strings[3])) {
			getControl(strings[4]).addListener(SWT.Selection,(Listener&Serializable)e->{
				try {
					// The check runs once as the condition and again for the value passed to
					// refresh, so each click makes two service calls.
					if(new StatusChecker(context.session,context.key).check()) {
						refresh(new StatusChecker(context.session,context.key).check());
					}
				} catch(ServiceException x) {
					Widgets.showError(x.getMessage());
				}
			});
		}
	}

	@Override
	protected TResult loadResult() {
		try {
			((Group)container).setText(strings[6]+context.key);
			return context.session.findResult(context.key);
		} catch(ServiceException x) {
			Widgets.showError(x.getMessage());
			// On failure the error is shown and null goes back instead of a result.
			return null;
		}
	}

	@Override
	protected TObject findObject() {
		return context.session.getObject(strings[2]);
	}

	@Override
	protected void showEditor() {
		new ListDialog(this,context.session).open();
	}

	@Override
	protected boolean isValid(TObject object) {
		return true;
	}

	@Override
	public void onShown() {
	}

	@Override
	public void onResult(TObject object) {
	}

	@Override
	public void onRefresh(TObject object) {
	}

	@Override
	protected void fillFields(Composite panel,TObject object) {
		try {
			Composite composite=newPanel();
			Session2 session=context.session;
			TObject vessel=session.lookup(object.get(strings[21]));
			if(vessel!=null) {
				// The date comes from the shown record, while the time and both labels come from
				// the looked-up one.
				DateFormats.fillDate(context.session,composite,object.get(strings[14]));
				DateFormats.fillTime(context.session,composite,vessel.get(strings[13]));
				new LabelField(composite,strings[9],vessel.get(strings[7]));
				new LabelField(composite,strings[8],vessel.get(strings[16]));
			}
		} catch(ServiceException x) {
			// a failed lookup leaves the fields empty
		}
	}

	/**
	 * Filled by the static initializer below and indexed by fixed positions.
	 */
	private static final String[] strings;

	// decodes the string table of this page
	static {
		String[] ss=new String[23];
		int n=0;
		String string="";
		int length=string.length();
		int size='"';
		int key=99;
		boolean secondPart=false;
		int index=-1;
		while(true) {
			++index;
			char[] chars=string.substring(index,index+size).toCharArray();
			int pos=0;
			// the first character is always decoded, even for short chunks
			do {
				int mask;
				// Each character is XORed with the key combined with one of seven masks picked by
				// position modulo 7, so positions 1 and 8 share a mask.
				switch(pos%7) {
					case 0: {
						mask=111;
						break;
					}
					case 1: {
						mask=86;
						break;
					}
					case 2: {
						mask=21;
						break;
					}
					case 3: {
						mask=63;
						break;
					}
					case 4: {
						mask=10;
						break;
					}
					case 5: {
						mask=100;
						break;
					}
					default: {
						mask=83;
						break;
					}
				}
				chars[pos]=(char)(chars[pos]^(key^mask));
				++pos;
			} while(pos<chars.length);
			ss[n++]=new String(chars).intern();
			// Each later chunk's length is read from the character right after the previous chunk.
			if((index+=size)<length) {
				size=string.charAt(index);
			} else if(!secondPart) {
				string="";
				length=string.length();
				size=9;
				index=-1;
				key=108;
				secondPart=true;
			} else {
				break;
			}
		}
		strings=ss;
	}
}
