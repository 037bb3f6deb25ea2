/*
 * Builds the login screen inside the session's root composite and runs the sign-in attempt.
 * createContents lays out a centred area, then adds the header, the error label and the form, in
 * that order. The form is pre-filled from the RWT setting store or the session store and submitted
 * once at build time. Each submit passes the field text to a LoginHandler. On success, login()
 * saves the user id, starts the session, clears the container and builds the main views; on
 * failure the handler's message goes into errorLabel.
 */
package app.auth;

import app.AppException;
import app.AppLogger;
import app.Startup;

import java.io.IOException;
import java.io.Serializable;
import java.util.logging.Level;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import shop.ColorName;
import shop.Fonts;
import shop.ImageCache;
import shop.Widgets;

public class LoginPage {

	/**
	 * Captured from the session singleton when the page is constructed; every widget is built into
	 * it, and login() clears it.
	 */
	final Composite container = SessionState.getInstance().rootComposite;

	/**
	 * Null until addErrorLabel runs, and submit writes to it, so addErrorLabel must come before
	 * addLoginForm.
	 */
	private Label errorLabel;
	private Text userField, passwordField;
	private final String message;

	/**
	 * Filled once by the static initializer; methods read entries by index.
	 */
	private static final String[] STR;

	static {
		final String[] strings = new String[26];
		// The second call starts writing at the slot count returned by the first, so both packed
		// strings fill one 26-slot table in sequence.
		final int count = unpack(strings, 0, "", 27, 89);
		unpack(strings, count, "", 5, 76);
		STR = strings;
	}

	// Splits a packed string into its parts (every part after the first is prefixed with its length) and decodes each part
	private static int unpack(String[] target, int index, String packed, int firstLength, int key) {
		// Each part must be at least one char long, because the do-while body touches chars[0]
		// before testing the length.
		int length = firstLength;
		int position = 0;
		while (true) {
			final char[] chars = packed.substring(position, position + length).toCharArray();
			int i = 0;
			do {
				int mask;
				// The mask cycles with the char index modulo 7; for example, i = 9 gives 9 % 7 =
				// 2, so that char is XORed with key ^ 89.
				switch (i % 7) {
				case 0:
					mask = 49;
					break;
				case 1:
					mask = 74;
					break;
				case 2:
					mask = 89;
					break;
				case 3:
					mask = 101;
					break;
				case 4:
					mask = 84;
					break;
				case 5:
					mask = 122;
					break;
				default:
					mask = 125;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			target[index++] = new String(chars).intern();
			position += length;
			// Returns the next free slot, so a following call can append after these entries.
			if (position >= packed.length())
				return index;
			// The next part's length is the numeric code of this char; a char with code 12 means
			// the next 12 chars form one part.
			length = packed.charAt(position);
			position++;
		}
	}

	/**
	 * Only stores the text shown under the submit button; no widgets exist until createContents
	 * runs.
	 */
	public LoginPage(final String errMessage) {
		this.message = errMessage;
	}

	private void addHeader(Composite parent) {

		final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);

		// Tablets get neither the logo nor its spacer.
		if (!SessionState.getInstance().isTablet()) {
			final Label logo = new Label(parent, SWT.NONE);
			logo.setLayoutData(new GridData(SWT.CENTER, -1, true, false));
			logo.setImage(ImageCache.getImage(Startup.osName));
			Widgets.addSpacer(parent, 10);
		}

		if (!Startup.devMode) {
			final Label labelProjectName = new Label(parent, SWT.CENTER);
			labelProjectName.setLayoutData(gridData);
			labelProjectName.setText(Startup.basePath);
			labelProjectName.setFont(Fonts.TITLESTART.getFont());
			labelProjectName.setForeground(ColorName.BLUE_LIGHT.getColor());
		}

		final Label labelProjectDesc = new Label(parent, SWT.CENTER);
		labelProjectDesc.setLayoutData(gridData);
		labelProjectDesc.setText(STR[16]);
		labelProjectDesc.setForeground(ColorName.BLUE_LIGHT.getColor());

		if (Startup.hasLogFile) {
			final Label labelProjectLog = new Label(parent, SWT.CENTER);
			labelProjectLog.setLayoutData(gridData);
			labelProjectLog.setText(STR[0]);
			labelProjectLog.setForeground(ColorName.BLUE_LIGHT.getColor());
		}
	}

	private void addErrorLabel(Composite parent) {
		final Composite errorBox = Widgets.createComposite(parent, 1);
		errorBox.setLayoutData(new GridData(SWT.CENTER, -1, true, false));

		errorLabel = new Label(errorBox, SWT.CENTER);
		errorLabel.setText("");
		errorLabel.setForeground(ColorName.RED.getColor());

		Widgets.setWidth(errorLabel, 360);
	}

	/**
	 * The two-column grid pairs each label image with its field; the empty labels further down
	 * fill the left column so the button and message line up under the fields.
	 */
	private void addLoginForm(Composite parent) {
		// 로그인 필드 및 입력박스를 담는 그룹 (가운데 정렬)
		final Composite loginGroup = Widgets.createComposite(parent, 1);
		loginGroup.setLayout(new GridLayout(2, false));
		loginGroup.setLayoutData(new GridData(SWT.CENTER, -1, true, false));

		// 로그인 아이디
		final Label labelId = new Label(loginGroup, SWT.NONE);
		labelId.setImage(ImageCache.getImage(STR[15]));
		int result = SessionState.getDelay();

		userField = new Text(loginGroup, SWT.BORDER);
		Widgets.setWidth(userField, 330);
		userField.setBackground(ColorName.LOGINBACKGROUND.getColor());
		userField.setFont(Fonts.LOGIN.getFont());

		// 비밀번호
		final Label passLabel = new Label(loginGroup, SWT.NONE);
		passLabel.setImage(ImageCache.getImage(STR[12]));

		passwordField = new Text(loginGroup, SWT.BORDER | SWT.PASSWORD);
		Widgets.setWidth(passwordField, 330);
		passwordField.setBackground(ColorName.LOGINBACKGROUND.getColor());
		passwordField.setFont(Fonts.LOGIN.getFont());

		// With no saved id, a non-empty id from the session store is used alone; with a saved id,
		// both the saved id and the saved password are filled in.
		String savedId = getSetting(STR[24], "");

		if (savedId.isBlank()) {
			final String storedId = Startup.sessionStore.getString(STR[13], "");

			if (!storedId.isEmpty())
				userField.setText("" + storedId);
		}

		if (!savedId.isBlank() || result != 0) {
			userField.setText(savedId);
			passwordField.setText(getSetting(STR[22], ""));
		}

		new Label(loginGroup, SWT.NONE);

		// 로그인 버튼
		final Button btnSubmit = new Button(loginGroup, SWT.NONE);
		btnSubmit.setText(STR[19]);
		Widgets.applyStyle(btnSubmit, SWT.ITALIC);
		btnSubmit.setForeground(ColorName.WHITE.getColor());
		btnSubmit.setBackground(ColorName.fromRgb(54, 163, 247));
		btnSubmit.setLayoutData(new GridData(SWT.CENTER, -1, true, true));
		// The intersection cast makes the lambda implement Serializable as well as Listener.
		btnSubmit.addListener(SWT.Selection, (Listener & Serializable) e -> submit());
		Widgets.setWidth(btnSubmit, 330);
		Widgets.setHeight(btnSubmit, 35);

		new Label(loginGroup, SWT.NONE);

		final Label labelError = new Label(loginGroup, SWT.CENTER);
		labelError.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		labelError.setText(message);
		labelError.setForeground(ColorName.BLUE_LIGHT.getColor());

		userField.addListener(SWT.KeyDown, (Listener & Serializable) this::onEnterKey);
		passwordField.addListener(SWT.KeyDown, (Listener & Serializable) this::onEnterKey);

		// Focus goes to the user field except on the tablet platform.
		if (SessionState.getInstance().platform != app.Platform.TABLET)
			userField.setFocus();

		// Pre-filled credentials are tried at once; a successful login clears the container and
		// disposes the fields, which is why userField is checked before it is touched again.
		submit();

		if (!Startup.hasLogFile)
			return;

		if (userField.isDisposed())
			return;

		userField.setText(STR[20]);
		passwordField.setText(STR[9]);
	}

	/**
	 * Field text is passed untrimmed; the error label is updated only when authentication fails or
	 * the delay value is non-zero.
	 */
	private void submit() {
		int result = SessionState.getDelay();

		final LoginHandler loginBean = new LoginHandler(userField.getText(), passwordField.getText());

		if (loginBean.authenticate()) {
			login();
			if (result == 0)
				return;
		}

		errorLabel.setText(loginBean.message);
	}

	/**
	 * Enter with an empty password moves focus to the password field, and Enter with an empty user
	 * id moves it to the user field; only when both are filled does it submit.
	 */
	private void onEnterKey(Event e) {
		if (e.keyCode != SWT.CR)
			return;

		if (!passwordField.getText().isBlank()) {
			if (userField.getText().isBlank()) {
				userField.setFocus();
				return;
			}

			submit();
			return;
		}

		passwordField.setFocus();
		return;
	}

	void createContents() {
		SessionState.getInstance().applyLayout();

		final Composite loginArea = Widgets.createComposite(container, 1);
		loginArea.setBackgroundMode(SWT.INHERIT_FORCE);
		// Containers wider than 2560 pixels get a different data value from narrower ones.
		loginArea.setData(STR[2], (container.getSize().x > 2560) ? STR[23] : STR[18]);
		loginArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final int height = (SessionState.getInstance().isTablet()) ? 240 : 200;
		// The top margin is half the container height minus 200, or 240 on tablets; a
		// 1000-pixel-high container gives 500 - 200 = 300, and one 300 pixels high gives -50.
		Widgets.setMargins(loginArea, (container.getSize().y / 2) - height, 50);
		addHeader(loginArea);
		addErrorLabel(loginArea);
		// formBox is left empty; addLoginForm builds its own group directly in loginArea.
		final Composite formBox = Widgets.createComposite(loginArea, 1);
		formBox.setLayout(new GridLayout(2, false));
		formBox.setLayoutData(new GridData(SWT.CENTER, -1, true, false));
		addLoginForm(loginArea);
	}

	private String getSetting(String key, String defaultValue) {
		final String value = RWT.getSettingStore().getAttribute(key);

		// A missing attribute comes back as null from the store and is replaced by the default.
		return value == null ? defaultValue : value;
	}

	protected void login() {
		int result = SessionState.getDelay();

		// An IOException from the setting store is swallowed, so login continues even if the user
		// id is not saved.
		try {
			RWT.getSettingStore().setAttribute(STR[19], userField.getText().trim());
			RWT.getSettingStore().removeAttribute(STR[21]);
		} catch (final IOException exception) {

		}

		SessionState.getInstance().startSession();
		AppLogger.LOGGER_MAIN.write(Level.INFO, STR[8] + SessionState.getInstance().remoteAddress);

		Widgets.clearChildren(container);

		final boolean client = SessionState.getInstance().isClient();
		// Clients get the home panel; non-clients get a fresh tab view, stored on the session.
		if (client) {
			new HomePanel().build();
		}

		if (!client || result != 0) {
			SessionState.getInstance().tabView = new TabView();
			SessionState.getInstance().tabView.createTabFolder();
		}

		// Forces a full relayout so the newly built children get sized inside the cleared
		// container.
		container.layout(true);
	}
}
