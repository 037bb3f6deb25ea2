/*
 * Drives a login dialog. The constructor loads admin rows into a choice list. fillContent builds
 * the server, username, password and checkbox widgets from that list and from values kept in the
 * session settings. On confirm, checkInput copies the username and password into defaultObject and
 * keeps a clone. It may save the user, then opens a REST session: failure shows the error and
 * refreshes the list, while success stores the values in the settings. fillContent must run before
 * onEnterPressed or checkInput, since both read the fields it creates.
 */
package unnamed;

import java.io.Serializable;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import app.AppException;
import app.auth.SessionState;

import rest.RestSPClient;

import shop.CheckField;
import shop.MultiLineField;
import shop.QueryBuilder;
import shop.ResultDialog;
import shop.Widgets;
import shop.TextField;
import shop.TextField2;

import tobject.TObject;
import tobject.TResult;

public class LoginDialog extends ResultDialog {

	/**
	 * Texts are looked up here by index; the second unpack call starts writing at the count the
	 * first one returns, so the two fill consecutive slots.
	 */
	private static final String[] STRINGS;

	static {
		String[] strings = new String[33];
		int count = unpack("", 12, 9, strings, 0);
		unpack("", 30, 113, strings, count);
		STRINGS = strings;
	}

	private TextField usernameField;
	private TResult admins;
	private MultiLineField passwordField;
	private TextField2 serverField;
	protected TObject savedData;
	private CheckField rememberBox;
	public RestSPClient restClient;
	/**
	 * Suffix added to the display text of flagged admin rows; a username containing it turns the
	 * remember box on.
	 */
	private final String sessionKey = STRINGS[17];
	final AppContext owner;

	public LoginDialog(final AppContext context) {
		super(STRINGS[26]);

		this.owner = context;

		this.setSaveOnOk(false);
		this.setWidth(480);
		this.setAreaTitle(STRINGS[4]);

		loadAdmins();
	}

	/**
	 * Reads length-prefixed chunks from a packed string, unmasks each chunk with the key and
	 * stores it in the target array starting at the given index. Returns the next free index.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 34;
					break;
				case 1:
					mask = 3;
					break;
				case 2:
					mask = 76;
					break;
				case 3:
					mask = 40;
					break;
				case 4:
					mask = 14;
					break;
				case 5:
					mask = 52;
					break;
				default:
					mask = 40;
					break;
				}
				// Each char is XORed with key XOR a mask chosen by i % 7, so the mask cycle
				// restarts with every chunk.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			target[count++] = new String(chars).intern();
			pos += length;
			// Stops once a chunk reaches the end of the packed string, returning the next free
			// index.
			if (pos >= packed.length()) {
				return count;
			}
			// Every chunk after the first is preceded by one char whose numeric value is that
			// chunk's length; pos then skips that char.
			length = packed.charAt(pos);
			pos++;
		}
	}

	private void loadAdmins() {
		try {
			admins = new TResult();
			owner.database.select(Mode.ADMINS);
			owner.database.getRows().forEach(object -> {
				// Only rows with the flag set get the sessionKey suffix.
				String lastUsed = object.getBool(STRINGS[11]) ? sessionKey : "";
				admins.addRow(object.get(STRINGS[13]), object.get(STRINGS[27]) + lastUsed);
			});
		} catch (AppException e) {
			// the list keeps what was loaded so far
		}
	}

	private void onEnterPressed(Event event) {
		// Submits as button 0 only on Enter with all three fields filled; any other key or an
		// empty field does nothing.
		if (event.keyCode != SWT.CR) {
			return;
		}
		if (serverField.getText().isEmpty()) {
			return;
		}
		if (usernameField.getText().isEmpty()) {
			return;
		}
		if (passwordField.getText().isEmpty()) {
			return;
		}
		buttonPressed(0);
	}

	@Override
	public void fillContent(final Composite composite) {
		String lastUsed = SessionState.getInstance().settings.get(owner.database.name + STRINGS[30]);
		String lastPassword = SessionState.getInstance().settings.get(owner.database.name + STRINGS[22]);

		Composite comp = Widgets.createGrid(composite, 2);

		new TextField2(comp, STRINGS[19], owner.properties.get(STRINGS[9]));
		this.serverField = new TextField2(comp, STRINGS[2], owner.properties.get(STRINGS[7]), 50).create();
		this.usernameField = new TextField(comp,
				new QueryBuilder(admins).select(lastUsed).label(STRINGS[29]).width(250));
		// Picking a name ticks the box exactly when its text contains sessionKey.
		this.usernameField.addListener(SWT.Selection,
				(Listener & Serializable) event -> rememberBox.setSelection(usernameField.getText().contains(sessionKey)));

		this.passwordField = new MultiLineField(comp, STRINGS[6], lastPassword, 64, true).create();

		this.serverField.addListener(SWT.KeyDown, (Listener & Serializable) this::onEnterPressed);
		this.passwordField.addListener(SWT.KeyDown, (Listener & Serializable) this::onEnterPressed);

		this.rememberBox = new CheckField(comp, STRINGS[0], false);
		this.rememberBox.setSelection(usernameField.getText().contains(STRINGS[32]));

	}

	private boolean saveFields(TObject defaultObject) {

		// Returns at the first failing check, so defaultObject is written only when all three
		// fields pass.
		if (!isFieldUsable(usernameField)) {
			return false;
		}
		if (!isInputValid(passwordField)) {
			return false;
		}
		if (!isInputValid(serverField)) {
			return false;
		}

		defaultObject.put(STRINGS[10], usernameField.getValue());
		defaultObject.put(STRINGS[25], passwordField.getText());
		return true;
	}

	@Override
	protected boolean checkInput() {

		if (!saveFields(defaultObject))
			return false;

		// The clone is taken before the REST call, so savedData holds the input even when the
		// login fails.
		savedData = defaultObject.clone();

		if (isCheckUsable(this.rememberBox)) {
			if (this.rememberBox.isSelected()) {
				try {
					owner.database.saveUser(usernameField.getValue(), false);
				} catch (AppException e) {
				}
			}
		}


		try {
			this.restClient = new RestSPClient(owner.properties.get(STRINGS[24]), this.serverField.getText(),
					usernameField.getValue(), this.passwordField.getText());

			if (!this.restClient.initSession()) {
				Widgets.showError(restClient.getResponseMessage());
				// Reloads the rows so the list and checkbox reflect a user saved just above.
				loadAdmins();
				usernameField.setItems(admins);
				rememberBox.setSelection(usernameField.getText().contains(sessionKey));
				return false;
			} else {
				// Keys are the database name plus a suffix, so each database keeps its own last
				// values.
				SessionState.getInstance().settings.put(owner.database.name + STRINGS[28], usernameField.getValue());
				SessionState.getInstance().settings.put(owner.database.name + STRINGS[14], passwordField.getText());
			}
		} catch (KeyManagementException | NoSuchAlgorithmException e) {
			Widgets.showError(STRINGS[31]);
			return false;
		}

		return true;
	}
}
