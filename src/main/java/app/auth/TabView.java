package app.auth;

import java.io.Serializable;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

import app.Startup;

import shop.ColorName;
import shop.CounterBox;
import shop.ImageCache;
import shop.Widgets;

import unnamed.BaseTab;
import unnamed.SessionListTab;
import unnamed.SessionTab;
import unnamed.TabType;

public class TabView {
	public CTabFolder tabFolder;
	private final Color textColor;
	final SessionState session;
	private final Composite root;
	private static final String[] STRINGS;

	// decode the string table
	static {
		String[] decoded = new String[21];
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\u0005';
		int index = -1;
		int key = 97;
		boolean lastSource = false;
		while(true) {
			index++;
			char[] chars = source.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch(pos % 7) {
					case 0:
						mask = 47;
						break;
					case 1:
						mask = 93;
						break;
					case 2:
						mask = 59;
						break;
					case 3:
						mask = 101;
						break;
					case 4:
						mask = 73;
						break;
					case 5:
						mask = 26;
						break;
					default:
						mask = 58;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while(pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if((index += chunkLength) < sourceLength) {
				chunkLength = source.charAt(index);
				continue;
			}
			if(lastSource) {
				break;
			}
			// continue with the second encoded block
			source = "";
			sourceLength = "".length();
			chunkLength = '\u0002';
			index = -1;
			key = 26;
			lastSource = true;
		}
		STRINGS = decoded;
	}


	public TabView() {
		super();
		this.textColor = Startup.devMode ? ColorName.WHITE.color() : ColorName.BLUE_LIGHT.color();
		this.session = SessionState.getInstance();
		this.root = session.rootComposite;
		SessionState.getInstance().applyLayout();
	}

	void createTabFolder() {
		createHeader(this.root);
		this.tabFolder = new CTabFolder(this.root, SWT.FLAT);
		this.tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.tabFolder.setUnselectedCloseVisible(true);
		this.tabFolder.setBackground(ColorName.fromRgb(230, 230, 230));
		this.tabFolder.addListener(SWT.Selection, resetInactivityTimer());
		new SessionListTab(tabFolder).showContent();
		addContextMenuListener();
		this.tabFolder.setSelection(0);
	}

	private Listener resetInactivityTimer() {
		return (Listener & Serializable) event -> session.updateLastActive();
	}

	private void createHeader(Composite root) {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = Startup.devMode ? 3 : 2;

		Composite header = new Composite(root, SWT.NONE);
		GridData gridData = new GridData();
		gridData.heightHint = 30;
		gridData.horizontalAlignment = SWT.FILL;
		header.setLayoutData(gridData);
		header.setLayout(layout);
		header.setBackground(ColorName.HEADERBG.color());
		header.setBackgroundMode(SWT.INHERIT_FORCE);

		if(Startup.devMode) {
			Label imageLabel = new Label(header, SWT.NONE);
			imageLabel.setImage(ImageCache.getImage(STRINGS[7]));
		}

		String base = session.isDemo() ? STRINGS[13] : "";
		String title = Startup.devMode ? "" : " " + Startup.basePath + base;
		CounterBox counterBox = new CounterBox(header, title);
		Widgets.align(counterBox.getControl(), SWT.FILL);
		counterBox.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		counterBox.setTextColor(textColor);

		Composite rechts = new Composite(header, SWT.NONE);
		rechts.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		rechts.setLayout(Widgets.gridLayout(4, 2, 5, 2, 0, false));

		if(!session.isDemo()) {
			Label menuLabel = new Label(rechts, SWT.NONE);
			menuLabel.setImage(ImageCache.getImage(STRINGS[20]));
			menuLabel.setCursor(new Cursor(Display.getCurrent(), SWT.CURSOR_HAND));
			HeaderMenu headerMenu = new HeaderMenu(this, rechts);
			menuLabel.addListener(SWT.MouseUp, setLayoutLocation(menuLabel, (Supplier<Menu> & Serializable) headerMenu::getMenu));
		}

		if(!session.getUserData().isEmpty()) {

			createTextLabel(rechts);

			Label user = new Label(rechts, SWT.NONE);
			user.setImage(ImageCache.getImage(STRINGS[5]));
			user.setCursor(new Cursor(Display.getCurrent(), SWT.CURSOR_HAND));
			UserMenu userMenu = new UserMenu(rechts);
			user.addListener(SWT.MouseUp, setLayoutLocation(user, (Supplier<Menu> & Serializable) userMenu::getMenu));
		}

		createTextLabel(rechts);
	}

	private Listener setLayoutLocation(Label item, Supplier<Menu> menuSupplier) {
		return (Listener & Serializable) event -> {
			Rectangle bounds = item.getBounds();
			Point point = item.getParent().toDisplay(new Point(bounds.x, bounds.y));
			menuSupplier.get().setLocation(point.x, point.y + bounds.height);
			menuSupplier.get().setVisible(true);
		};
	}

	private void createTextLabel(Composite parent) {
		Label inner = new Label(parent, SWT.NONE);
		Widgets.align(inner, GridData.END);
		inner.setText(STRINGS[19]);
		inner.setForeground(textColor);
	}

	private void addContextMenuListener() {
		this.tabFolder.addListener(SWT.MouseDown, (Listener & Serializable) event -> {
			if(event.button == 3) {
				BaseTab item = (BaseTab) this.tabFolder.getSelection();
				if(item.hasType(TabType.TSM)) {
					SessionTab openedTab = (SessionTab) tabFolder.getSelection();
					if(openedTab.name.contains(STRINGS[18])) return;
					Sources contextMenu = new Sources(this, tabFolder);
					Rectangle bounds = item.getBounds();
					Point point = tabFolder.toDisplay(new Point(bounds.x, bounds.y));
					contextMenu.getMenu().setLocation(point.x + 40, point.y + bounds.height);
					contextMenu.getMenu().setVisible(true);
				}
			}
		});

	}

	public BaseTab findItem(TabType testType, String name) {
		for(int i = 0; i < this.tabFolder.getItemCount(); i++) {
			if(((BaseTab) this.tabFolder.getItem(i)).hasType(testType)) {
				if(((BaseTab) this.tabFolder.getItem(i)).name.equalsIgnoreCase(name)) {
					return((BaseTab) this.tabFolder.getItem(i));
				}
			}
		}
		return null;
	}

	private BaseTab findFirstItem(TabType testType) {
		for(int i = 0; i < this.tabFolder.getItemCount(); i++) {
			if(((BaseTab) this.tabFolder.getItem(i)).hasType(testType)) {
				return((BaseTab) this.tabFolder.getItem(i));
			}
		}
		return null;
	}

}
