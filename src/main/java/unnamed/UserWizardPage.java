/*
 * A wizard page that asks for a role and then rebuilds a block of role-specific input fields below
 * that choice. Selecting a role saves the text of the first three fields, empties the lower block
 * and calls one builder for that role. Each builder assigns inherited field references and wires
 * its buttons to pickers. After each build, and whenever the user type changes, updateFieldStates
 * enables only the controls that fit the selected type. validateInput runs its checks against the
 * session store in order and stops at the first failure.
 */
package unnamed;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

import app.Startup;
import app.UserRole;
import app.UserType;
import shop.CheckField;
import shop.ComboField;
import shop.ResultDialog;
import shop.TextField2;
import shop.MultiLineField;
import shop.Widgets;

public class UserWizardPage extends UserPageBase {

	/**
	 * Text of the first three fields, saved before a role switch so the rebuilt fields start with
	 * it. It is empty until the first switch.
	 */
	private String firstValue = "";
	private String secondValue = "";
	private String thirdValue = "";
	/**
	 * Labels and value keys used by index throughout the page, filled once by the static block.
	 */
	private static final String[] STRINGS;

	// Unpacks the string table: two packed blocks, each XOR-ed with its own key;
	// after the first chunk, every chunk length is stored in the character before it.
	static {
		String[] strings = new String[54];
		int count = 0;
		String packed = "";
		int key = 29;
		int chunkLength = 11;
		int index = -1;
		while (true) {
			// The pre-increment steps index past the length character, or from -1 to 0 for the
			// first chunk.
			String chunk = packed.substring(++index, index + chunkLength);
			strings[count++] = decode(chunk, key);
			// After the chunk, index sits on the next length character, whose char value becomes
			// the next chunk length.
			if ((index += chunkLength) < packed.length()) {
				chunkLength = packed.charAt(index);
			} else if (key == 29) {
				// Moves to the second block with its own key and first length; the key test lets
				// this switch happen only once.
				packed = "";
				key = 127;
				chunkLength = 30;
				index = -1;
			} else {
				break;
			}
		}
		STRINGS = strings;
	}

	/**
	 * Each character is XOR-ed with the key combined with a mask picked by its position modulo
	 * seven, so the masks repeat every seven characters.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int position = 0;
		do {
			int mask;
			switch (position % 7) {
			case 0:
				mask = 71;
				break;
			case 1:
				mask = 74;
				break;
			case 2:
				mask = 24;
				break;
			case 3:
				mask = 59;
				break;
			case 4:
				mask = 19;
				break;
			case 5:
				mask = 33;
				break;
			default:
				mask = 12;
				break;
			}
			chars[position] = (char) (chars[position] ^ (key ^ mask));
			position++;
		} while (position < chars.length);
		// Interning lets equal labels share one String instance.
		return new String(chars).intern();
	}

	public UserWizardPage() {
		super(STRINGS[47]);
		// Starts with the client title; the role listener replaces it with the title for whatever
		// role is chosen.
		applyTitle(titleFor(UserRole.CLIENT));
	}

	@Override
	public void createControl(Composite parent) {
		UserPrefsPage.getMarker();
		// Two-column centred block holding only the role combo, which stays in place while the
		// lower block is rebuilt.
		Composite fixedFields = Widgets.createComposite(parent, 2);
		fixedFields.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		roleCombo = new ComboField(fixedFields, STRINGS[11],
				UserRole.labels(), "");
		roleCombo.setWidth(200);

		// Final because the listener captures it; each role selection empties it and fills it
		// again.
		final Composite variableFields = Widgets.createFillComposite(parent, 2);
		roleCombo.addListener(SWT.Selection, (Listener & Serializable) event -> {
			// firstField stays null until a builder has run, so there is nothing to save on the
			// first selection.
			if (firstField != null) {
				firstValue = firstField.getText();
				secondValue = secondField.getText();
				thirdValue = thirdField.getText();
			}
			Widgets.clear(variableFields);
			// Only the three roles checked below build fields; any other role leaves the block
			// empty.
			UserRole role = UserRole.fromId(roleCombo.getSelectedId().intValue());
			if (role == UserRole.SPADMIN)
				buildSpAdminFields(variableFields);
			if (role == UserRole.SYSTEMADMIN)
				buildSystemAdminFields(variableFields);
			if (role == UserRole.CLIENT)
				buildClientFields(variableFields);
			// Has to follow the builder, because it reads the typeCombo that the builder just
			// created.
			updateFieldStates();
			setTitle(titleFor(role));
			// Lays the new children out, then recomputes the page bounds so the page fits the new
			// set of fields.
			variableFields.layout(true);
			setMessage("");
			initializeBounds();
		});
		roleCombo.refresh();
		if (ResultDialog.getContextId() != null)
			UserPrefsPage.setMarker(new String[1]);
	}

	/**
	 * Turns the selected user type into enable flags, so only that type's controls are enabled and
	 * the rest are disabled. For example, LDAPGROUP enables only the group button and its field.
	 * The null and disposed checks are needed because builders create different controls and a
	 * rebuild disposes the old ones.
	 */
	private void updateFieldStates() {
		UserType type = UserType.fromId(typeCombo.getSelectedId().intValue());
		boolean localFieldEnabled = false;
		boolean localMultiFieldEnabled = false;
		boolean ldapUserEnabled = false;
		boolean ldapGroupEnabled = false;
		boolean tsmUserEnabled = false;
		if (type == UserType.LOCALUSER) {
			localFieldEnabled = true;
			localMultiFieldEnabled = true;
		}
		if (type == UserType.LDAPUSER)
			ldapUserEnabled = true;
		if (type == UserType.LDAPGROUP)
			ldapGroupEnabled = true;
		if (type == UserType.TSMUSER)
			tsmUserEnabled = true;
		if (localUserField != null && !localUserField.getControl().isDisposed())
			localUserField.setEnabled(localFieldEnabled);
		if (localUserMultiField != null && !localUserMultiField.getControl().isDisposed())
			localUserMultiField.setEnabled(localMultiFieldEnabled);
		// Only the button is checked because every builder creates each button together with its
		// field.
		if (ldapGroupButton != null && !ldapGroupButton.isDisposed()) {
			ldapGroupButton.setEnabled(ldapGroupEnabled);
			ldapGroupField.setEnabled(ldapGroupEnabled);
		}
		if (ldapUserButton != null && !ldapUserButton.isDisposed()) {
			ldapUserButton.setEnabled(ldapUserEnabled);
			ldapUserField.setEnabled(ldapUserEnabled);
		}
		if (tsmUserButton != null && !tsmUserButton.isDisposed())
			tsmUserButton.setEnabled(tsmUserEnabled);
	}

	/**
	 * Prefills the first three fields from the saved text and focuses the first one; the type
	 * choices are limited to the system-admin types.
	 */
	private void buildSystemAdminFields(Composite parent) {
		firstField = new TextField2(
			parent,
			STRINGS[15], firstValue,
			50).focus();
		secondField = new TextField2(
			parent,
			STRINGS[40], secondValue,
			50);
		thirdField = new TextField2(
			parent,
			STRINGS[4], thirdValue, 200);
		firstCheck = new CheckField(
			parent, STRINGS[45],
			true);
		typeCombo = new ComboField(
			parent, STRINGS[38],
			UserType.systemAdminTypes(), "");
		typeCombo.addListener(SWT.Selection, (Listener & Serializable) event -> updateFieldStates());
		localUserField = new TextField2(parent,
			STRINGS[49], "", 50);
		localUserMultiField = new MultiLineField(
			parent, STRINGS[26],
			"", 50);
		ldapUserButton = Widgets.createButton(parent, STRINGS[30]);
		Widgets.setWidth(ldapUserButton, 130);
		ldapUserButton.addListener(SWT.Selection, (Listener & Serializable) event -> {
			// A cancelled browse leaves both fields unchanged; otherwise the chosen name and its
			// detail fill the user field and the second field.
			if (ldapBrowser.browseUser()) {
				ldapUserField.setValue(ldapBrowser.selectedName);
				secondField.setValue(ldapBrowser.selectedDetail);
			}
		});
		ldapUserField = new TextField2(parent, "", 200);
		ldapGroupButton = Widgets.createButton(parent, STRINGS[10]);
		Widgets.setWidth(ldapGroupButton, 130);
		ldapGroupButton.addListener(SWT.Selection, (Listener & Serializable) event -> {
			if (ldapBrowser.browseGroup())
				ldapGroupField.setValue(ldapBrowser.selectedName);
		});
		ldapGroupField = new TextField2(parent, "", 200);
	}

	/**
	 * Same layout as the system-admin builder, but with client labels, a preselected type and
	 * wider LDAP fields.
	 */
	private void buildClientFields(Composite parent) {
		firstField = new TextField2(
			parent,
			STRINGS[50], firstValue,
			50).focus();
		secondField = new TextField2(
			parent,
			STRINGS[25], secondValue,
			50);
		thirdField = new TextField2(
			parent,
			STRINGS[0], thirdValue, 200);
		firstCheck = new CheckField(
			parent, STRINGS[44],
			true);
		typeCombo = new ComboField(
			parent, STRINGS[34],
			UserType.clientTypes(), STRINGS[12]);
		typeCombo.addListener(SWT.Selection, (Listener & Serializable) event -> updateFieldStates());
		localUserField = new TextField2(parent,
			STRINGS[37], "", 50);
		localUserMultiField = new MultiLineField(
			parent, STRINGS[1],
			"", 50);
		ldapUserButton = Widgets.createButton(parent, STRINGS[5]);
		Widgets.setWidth(ldapUserButton, 130);
		ldapUserButton.addListener(SWT.Selection, (Listener & Serializable) event -> {
			if (ldapBrowser.browseUser()) {
				ldapUserField.setValue(ldapBrowser.selectedName);
				secondField.setValue(ldapBrowser.selectedDetail);
			}
		});
		ldapUserField = new TextField2(parent, "", 220);
		ldapGroupButton = Widgets.createButton(parent, STRINGS[28]);
		Widgets.setWidth(ldapGroupButton, 130);
		ldapGroupButton.addListener(SWT.Selection, (Listener & Serializable) event -> {
			if (ldapBrowser.browseGroup())
				ldapGroupField.setValue(ldapBrowser.selectedName);
		});
		ldapGroupField = new TextField2(parent, "", 220);
	}

	/**
	 * Adds a second checkbox with a hint and a TSM user picker, and creates no local-user fields.
	 */
	private void buildSpAdminFields(Composite parent) {
		firstField = new TextField2(
			parent,
			STRINGS[15], firstValue,
			50).focus();
		secondField = new TextField2(
			parent,
			STRINGS[40], secondValue,
			50);
		thirdField = new TextField2(
			parent,
			STRINGS[4], thirdValue, 200);
		firstCheck = new CheckField(
			parent, STRINGS[45],
			true);
		secondCheck = new CheckField(parent,
			STRINGS[13], false);
		secondCheck.setHint(STRINGS[42]);
		typeCombo = new ComboField(
			parent, STRINGS[38],
			UserType.spAdminTypes(), "");
		typeCombo.addListener(SWT.Selection, (Listener & Serializable) event -> updateFieldStates());
		ldapUserButton = Widgets.createButton(parent, STRINGS[30]);
		Widgets.setWidth(ldapUserButton, 130);
		ldapUserButton.addListener(SWT.Selection, (Listener & Serializable) event -> {
			if (ldapBrowser.browseUser()) {
				ldapUserField.setValue(ldapBrowser.selectedName);
				secondField.setValue(ldapBrowser.selectedDetail);
			}
		});
		ldapUserField = new TextField2(parent, "", 200);
		ldapGroupButton = Widgets.createButton(parent, STRINGS[10]);
		Widgets.setWidth(ldapGroupButton, 130);
		ldapGroupButton.addListener(SWT.Selection, (Listener & Serializable) event -> {
			if (ldapBrowser.browseGroup())
				ldapGroupField.setValue(ldapBrowser.selectedName);
		});
		ldapGroupField = new TextField2(parent, "", 200);
		tsmUserButton = Widgets.createButton(parent, STRINGS[9]);
		Widgets.setWidth(tsmUserButton, 130);
		tsmUserButton.addListener(SWT.Selection, (Listener & Serializable) event -> {
			// The chosen value is copied into tsmUserField only when choose returns true.
			UserPrefsPage dialog = new UserPrefsPage();
			if (dialog.choose())
				tsmUserField.setValue(dialog.chosen);
		});
		tsmUserField = new TextField2(parent, "", 200);
	}

	@Override
	protected boolean validateInput() {
		if (!checkValues(values))
			return false;
		// A non-empty lookup means the key value is already taken.
		if (!Startup.sessionStore
				.lookup(values.get(STRINGS[46])).isEmpty())
			return Widgets.showError(STRINGS[20]);
		// Fails only when option 10 is disabled, the flag is false and the value equals 10; if any
		// of these differs, the check passes.
		if (!Startup.sessionStore.option(10).isEnabled() && !values.getBool(STRINGS[8])
				&& values.getInt(STRINGS[51]) == 10)
			return Widgets.showError(STRINGS[27]);
		if (!Startup.sessionStore.option(1).isEnabled() && !values.getBool(STRINGS[41])
				&& values.getInt(STRINGS[2]) == 1)
			return Widgets.showError(STRINGS[32]);
		// Last, the session store checks the whole set of values.
		if (!Startup.sessionStore.accepts(values))
			return Widgets.showError(STRINGS[21]);
		return true;
	}
}
