package shop;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public abstract class ProgressDialog extends ResultDialog {
	ProgressBar progressBar;
	Label statusLabel;
	boolean finished = false;
	private boolean cancelled = false;

	int tickCount = 0;
	int totalCount = 0;
	String statusText = "";
	private final int updateInterval = 500;
	private final String title;
	private static final String[] STRINGS;

	static {
		// Unpacks the string table from its packed segment.
		String[] strings = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0002';
		int pos = -1;
		while (true) {
			pos++;
			strings[count++] = decode(packed.substring(pos, pos + partLength), 21);
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		STRINGS = strings;
	}

	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 49;
				break;
			case 1:
				mask = 67;
				break;
			case 2:
				mask = 89;
				break;
			case 3:
				mask = 24;
				break;
			case 4:
				mask = 32;
				break;
			case 5:
				mask = 99;
				break;
			default:
				mask = 67;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public ProgressDialog(String windowTitle, String title) {
		super(windowTitle);
		this.title = title;
	}

	public void setTotal(Integer count) {
		totalCount = count;
	}

	public synchronized void advance(String message) {
		tickCount++;
		statusText = tickCount + STRINGS[0] + message;
	}

	public boolean isComplete() {
		return totalCount <= tickCount;
	}

	public void markFinished() {
		finished = true;
	}

	@Override
	protected boolean checkInput() {
		return false;
	}

	public boolean isFinished() {
		return finished;
	}

	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		setTitle(title);
		return control;
	}

	@Override
	public void fillContent(Composite container) {
		statusLabel = new Label(container, SWT.CENTER);
		statusLabel.setText(statusText);
		statusLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		progressBar = new ProgressBar(container, SWT.SMOOTH);
		progressBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		startWorker();
	}

	final void closeDialog() {
		close();
	}

	protected abstract void runTask();

	private void startWorker() {
		new Thread(() -> {
			runTask();

			setResultMessage("");
			finished = true;
		}).start();

		new DialogUpdater(this, STRINGS[1], updateInterval).start();
	}
	
	@Override
	protected void addOkCancelButtons(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID,
				STRINGS[2], false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		setMessage("", IMessageProvider.NONE);
		if (buttonId == IDialogConstants.CANCEL_ID) {
			markFinished();
			cancelled = true;
		}
	}
	
	@Override
	public boolean openDialog() {
		super.open();
		return !cancelled;
	}	
}
