package shop;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import tobject.TObject;
import tobject.TResult;

public abstract class ResultDialog extends TitleAreaDialog {
	private TResult result = new TResult();
	private int width = 800;
	private String windowTitle = "";
	private String message = "";

	private static Image defaultTitleImage = null;

	private String areaTitle = "";
	public TObject defaultObject = new TObject();
	protected TObject object = null;
	private boolean saveOnOk = false;
	private boolean dangerous = false;
	private Button okButton;
	private boolean okEnabled = true;
	private static String contextId = null;
	private static final String[] STRINGS;

	static {
		// Unpacks the string table from two packed segments.
		String[] strings = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u000f';
		int pos = -1;
		int key = 121;
		boolean lastSegment = false;
		setContextId(null);
		while (true) {
			pos++;
			strings[count++] = decode(packed.substring(pos, pos + partLength), key);
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastSegment)
				break;
			packed = "";
			packedLength = "".length();
			partLength = '\u0004';
			pos = -1;
			key = 51;
			lastSegment = true;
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
				mask = 20;
				break;
			case 1:
				mask = 37;
				break;
			case 2:
				mask = 34;
				break;
			case 3:
				mask = 26;
				break;
			case 4:
				mask = 94;
				break;
			case 5:
				mask = 73;
				break;
			default:
				mask = 7;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public void markDangerous() {
		dangerous = true;
	}

	protected ResultDialog(String windowTitle) {
		this();
		this.windowTitle = windowTitle;
	}

	protected ResultDialog() {
		super(Display.getCurrent().getActiveShell());
		if (defaultTitleImage != null)
			setTitleImage(defaultTitleImage);
		setTitleAreaColor(Mode.HEADER_DIALOG.color().getRGB());
	}

	public static void setDefaultTitleImage(Image defaultTitleImage) {
		ResultDialog.defaultTitleImage = defaultTitleImage;
	}

	protected void setAreaTitle(String areaTitle) {
		this.areaTitle = areaTitle;
	}

	protected abstract void fillContent(Composite container);

	public TObject getObject() {
		if (object == null)
			return defaultObject;
		return object;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(areaTitle);
		Composite container = new Composite(parent, SWT.NONE);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		container.setLayout(gridLayout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setData(STRINGS[2], width);

		fillContent(container);
		return container;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(windowTitle);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		final Point size = getShell().computeSize(width, SWT.DEFAULT);
		final Point initialLocation = getInitialLocation(size);
		getShell().setBounds(initialLocation.x, initialLocation.y, size.x,
				size.y);
	}

	protected void setSaveOnOk(boolean value) {
		saveOnOk = value;
	}

	private Button createActionButton(Composite parent, int id, String label) {
		Button button = createButton(parent, id, label, false);
		button.setFont(Fonts.BUTTON.font());
		return button;
	}

	protected void addMessageButton(Composite parent) {
		if (!message.isEmpty()) {
			createActionButton(parent, IDialogConstants.HELP_ID, STRINGS[9]);
		}
	}

	protected void addOkCancelButtons(Composite parent) {
		createActionButton(parent, IDialogConstants.CANCEL_ID, STRINGS[8]);
		okButton = createActionButton(parent, IDialogConstants.OK_ID, STRINGS[5]);

		if (dangerous) {
			okButton.setBackground(Widgets.color(220, 53, 69));
		}
		setOkEnabled(okEnabled);
	}

	protected void setOkEnabled(boolean value) {
		if (okButton != null)
			okButton.setEnabled(value);
		okEnabled = value;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Composite bodyControl = new Composite(parent, SWT.NONE);
		bodyControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		bodyControl.setLayout(layout);

		GridLayout sectionLayout = new GridLayout(2, false);
		sectionLayout.marginHeight = 0;
		sectionLayout.marginWidth = 0;
		sectionLayout.verticalSpacing = 0;
		sectionLayout.horizontalSpacing = 2;
		final Composite leftBar = new Composite(bodyControl, SWT.NONE);
		leftBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		leftBar.setLayout(sectionLayout);
		addMessageButton(leftBar);

		final Composite rightBar = new Composite(bodyControl, SWT.NONE);
		rightBar.setLayout(sectionLayout);
		addOkCancelButtons(rightBar);

		return bodyControl;
	}

	protected void setNotice(String text) {
		message  = text;
	}

	protected void configureLayout(Composite container) {
		Widgets.setMargins(container, 5, 2);
	}

	protected abstract boolean checkInput();

	protected void showValidationError(Control control, String message) {
		setMessage(message, IMessageProvider.ERROR);
		control.setFocus();
		control.setBackground(new Color(Display.getCurrent(), 250, 255, 192));
	}

	protected boolean isInputValid(FieldBase field) {
		if (field == null)
			return false;

		return validateText(field.getControl(), field.getText());
	}

	private boolean validateText(Control control, String value) {
		control.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		if (value.isEmpty()) {
			showValidationError(control, STRINGS[7]);
			return false;
		}
		return true;
	}

	protected boolean validateControl(Control control) {
		if (control == null)
			return false;

		if (control instanceof Combo) {
			return validateText(control, ((Combo) control).getText());
		}
		return validateText(control, ((Text) control).getText());
	}

	protected boolean isComboUsable(TablePanel combo) {
		return validateText(combo.getTable(), combo.getSelectedText());
	}

	protected boolean isFieldUsable(FieldBase field) {
		return field != null && !field.getControl().isDisposed() && field.getControl().getEnabled();
	}

	protected boolean isComboFieldUsable(TablePanel comboField) {
		return comboField != null && !comboField.getTable().isDisposed() && comboField.getTable().getEnabled();
	}

	protected boolean isTableUsable(BasePage page) {
		return page != null && !page.getTable().isDisposed() && page.getTable().getEnabled();
	}

	protected boolean isListUsable(SpinnerField spinnerField) {
		return spinnerField != null && !spinnerField.getSpinner().isDisposed() && spinnerField.getSpinner().isEnabled();
	}

	protected boolean isTextUsable(ToggleSpinner toggleSpinner) {
		return toggleSpinner != null && !toggleSpinner.getSpinner().isDisposed() && toggleSpinner.isEnabled();
	}

	protected boolean isCheckUsable(CheckField checkField) {
		return checkField != null && !checkField.getControl()
				.isDisposed() && checkField.isEnabled();
	}

	protected boolean checkDate(DatePicker picker) {
		return picker != null && !picker.getControl().isDisposed() && picker.isEnabled();
	}

	protected boolean checkDate(CheckField checkField) {
		return isCheckUsable(checkField);
	}

	// Ends a group of fields in a two-column grid: a line across both columns.
	protected void createOptionFields(Composite grid) {
		Label line = new Label(grid, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.horizontalSpan = 2;
		line.setLayoutData(data);
	}

	
	protected void onDetails(String message) {
	}
	
	protected void onExtra() {
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.HELP_ID) {
			onDetails(message);
		} else if (buttonId == IDialogConstants.CLIENT_ID) {
			onExtra();
		} else {
			setMessage("", IMessageProvider.NONE);
			if (buttonId == IDialogConstants.OK_ID) {
				if (!checkInput()) {
					result.reset();
					return;
				}
				result.failWith(
						result.joinMessages().isEmpty() ? STRINGS[10]
								: result.joinMessages());
				if (saveOnOk) {
					showResult(result);
				}
			}
			super.buttonPressed(buttonId);
		}
	}

	protected boolean setResultMessage(String message) {
		if (message.isEmpty())
			message = STRINGS[5];
		result.failWith(message);
		return true;
	}
	
	protected void setResult(TResult result) {
		this.result = result.clone();
	}		

	protected void mergeResult(TResult result) {
		this.result.addAllMessages(result);
	}

	protected static String buildSummary(TResult result) {
		final ArrayList<String> messages = result.getMessages();
		int maxItems = 15;
		int count = Math.min(messages.size(), maxItems);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			builder.append(messages.get(i)).append(System.lineSeparator());
		}

		if (count == maxItems)
		{
			builder.append(new String(new char[30]).replace("", ""));
		}

		if (builder.isEmpty())
			builder = new StringBuilder(STRINGS[6]);

		return builder.toString();
	}

	public static boolean showResult(TResult rc) {
		if (!rc.isOk()) {
			ErrorDialog.openError(Display.getCurrent().getActiveShell(),
					STRINGS[3], STRINGS[0], new Status(IStatus.ERROR,
							STRINGS[1], 0, rc.joinMessages(), null));
			return false;
		}
		MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
				STRINGS[4], buildSummary(rc));
		return true;
	}

	public boolean openDialog() {
		super.open();
		return result.isFailed();
	}

	public static void setContextId(String contextId) {
		ResultDialog.contextId = contextId;
	}

	public static String getContextId() {
		return contextId;
	}
}
