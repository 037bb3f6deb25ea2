/*
 * Replaces the root composite's content with a logout screen showing a logo, labels and a message.
 * It then tears down the browser session state. render clears the container, builds the header and
 * message, lays them out, and removes one setting-store attribute. It then drops the
 * exit-confirmation prompt and sets the HTTP session to expire after one second of inactivity.
 */
package app.auth;

import app.Startup;

import java.io.IOException;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.ExitConfirmation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import shop.ColorName;
import shop.Fonts;
import shop.ImageCache;
import shop.LabelField;
import shop.Widgets;

public class LogoutPage {

	private final Composite container = SessionState.getInstance().rootComposite;

	/**
	 * Filled once by the static initializer from two packed strings, the second appending after
	 * the first; it holds 8 entries.
	 */
	private static final String[] STR;

	static {
		final String[] strings = new String[8];
		final int count = unpack(strings, 0, "", 33, 41);
		unpack(strings, count, "", 33, 55);
		STR = strings;
	}

	// Splits a packed string into its parts (every part after the first is prefixed with its length) and decodes each part
	private static int unpack(String[] target, int index, String packed, int firstLength, int key) {
		int length = firstLength;
		int position = 0;
		while (true) {
			final char[] chars = packed.substring(position, position + length).toCharArray();
			int i = 0;
			do {
				int mask;
				// Same unpacking scheme as the login page, but with its own seven-value mask
				// cycle.
				switch (i % 7) {
				case 0:
					mask = 70;
					break;
				case 1:
					mask = 75;
					break;
				case 2:
					mask = 121;
					break;
				case 3:
					mask = 37;
					break;
				case 4:
					mask = 63;
					break;
				case 5:
					mask = 77;
					break;
				default:
					mask = 98;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			target[index++] = new String(chars).intern();
			position += length;
			if (position >= packed.length())
				return index;
			length = packed.charAt(position);
			position++;
		}
	}

	/**
	 * Unlike the login header, the logo is shown on every platform.
	 */
	private void addHeader(Composite parent) {

		// Panel Title Style
		final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);

		final Label logo = new Label(parent, SWT.NONE);
		logo.setLayoutData(new GridData(SWT.CENTER, -1, true, false));
		logo.setImage(ImageCache.getImage(Startup.osName));
		Widgets.addSpacer(parent, 10);

		if (!Startup.devMode) {
			final Label labelProjectName = new Label(parent, SWT.CENTER);
			labelProjectName.setLayoutData(gridData);
			labelProjectName.setText(Startup.basePath);
			labelProjectName.setFont(Fonts.TITLESTART.getFont());
			labelProjectName.setForeground(ColorName.BLUE_LIGHT.getColor());
		}

		final Label labelProjectDesc = new Label(parent, SWT.CENTER);
		labelProjectDesc.setLayoutData(gridData);
		labelProjectDesc.setText(STR[2]);
		labelProjectDesc.setForeground(ColorName.BLUE_LIGHT.getColor());
	}

	/**
	 * Two centred one-column boxes: a LabelField message at font size 16, then a second label
	 * flagged through setData that takes focus.
	 */
	private void addMessage(Composite parent) {
		final Composite messageBox = Widgets.createComposite(parent, 1);
		messageBox.setLayout(new GridLayout(1, false));
		messageBox.setLayoutData(new GridData(SWT.CENTER, -1, true, false));

		final LabelField labelMessage = new LabelField(messageBox, STR[7], SWT.NONE);
		Widgets.setFontSize(labelMessage.getLabel(), 16);
		labelMessage.getControl().setForeground(ColorName.BLUE_LIGHT.getColor());

		final Composite recommandBox = Widgets.createComposite(parent, 1);
		recommandBox.setLayout(new GridLayout(1, false));
		recommandBox.setLayoutData(new GridData(SWT.CENTER, -1, true, false));

		final Label labelRecommand = new Label(recommandBox, SWT.NONE);
		labelRecommand.setData(STR[0], Boolean.TRUE);
		labelRecommand.setText(STR[3]);
		Widgets.setFontSize(labelRecommand, 16);
		labelRecommand.setForeground(ColorName.BLUE_LIGHT.getColor());

		labelRecommand.setFocus();
	}

	public void render() {
		// Clears first, so any previous screen is disposed before the logout view is built.
		Widgets.clearChildren(container);
		SessionState.getInstance().applyLayout();

		final Composite loginArea = Widgets.createComposite(container, 1);
		loginArea.setBackgroundMode(SWT.INHERIT_FORCE);

		loginArea.setData(STR[6], (container.getSize().x > 2560) ? STR[1] : STR[4]);
		loginArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final int height = 200;
		// A fixed 200 here, so an 800-pixel-high container gives a top margin of 400 - 200 = 200.
		Widgets.setMargins(loginArea, (container.getSize().y / 2) - height, 50);
		addHeader(loginArea);
		final Composite errorBox = Widgets.createComposite(loginArea, 1);
		errorBox.setLayout(new GridLayout(2, false));
		errorBox.setLayoutData(new GridData(SWT.CENTER, -1, true, false));

		addMessage(loginArea);
		// Laid out before the session is shortened, so the page renders while the session is still
		// alive.
		container.layout();

		// 세션 및 초기화
		try {
			RWT.getSettingStore().removeAttribute(STR[5]);
		} catch (final IOException e) {

		}

		final ExitConfirmation exitConfirmation = RWT.getClient()
				.getService(ExitConfirmation.class);
		// A null message clears the exit confirmation, so leaving the page brings no prompt.
		exitConfirmation.setMessage(null);
		// The servlet API counts this in seconds, so the session times out one second after the
		// last request.
		RWT.getRequest().getSession().setMaxInactiveInterval(1);
	}
}
