package app.auth;

import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.UUID;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.SingletonUtil;
import org.eclipse.rap.rwt.client.service.ExitConfirmation;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.Browser;
import app.Platform;
import app.Startup;
import app.UserRole;

import shop.BasePage;
import shop.ChoiceList;
import shop.ComboField;
import shop.FileDownloadHandler;
import shop.TransferPanel;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public final class SessionState {
	public FontRegistry fontRegistry;
	private String sessionId;
	public TabView tabView;
	public Composite rootComposite;
	private TObject user = new TObject();
	public final TObject settings = new TObject();
	public String remoteAddress = "";
	private static boolean initialized;
	private Long lastActive = System.currentTimeMillis();
	public final String userAgent = RWT.getRequest().getHeader(STRINGS[9]);
	public Browser browser = Browser.OTHER;
	public Platform platform = Platform.OTHER;
	private ResourceBundle bundle;
	public final LinkedHashMap<String, ChoiceList> items = new LinkedHashMap<>();
	public TResult lastResult = null;
	private UserRole role = UserRole.CLIENT;
	private static final String[] STRINGS;

	// decode the string table
	static {
		String[] decoded = new String[20];
		int count = 0;
		setPhase(87);
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\u0003';
		int index = -1;
		int key = 107;
		boolean lastSource = false;
		while(true) {
			index++;
			char[] chars = source.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch(pos % 7) {
					case 0:
						mask = 99;
						break;
					case 1:
						mask = 75;
						break;
					case 2:
						mask = 79;
						break;
					case 3:
						mask = 32;
						break;
					case 4:
						mask = 60;
						break;
					case 5:
						mask = 40;
						break;
					default:
						mask = 126;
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
			sourceLength = ""
					.length();
			chunkLength = '\u0004';
			index = -1;
			key = 77;
			lastSource = true;
		}
		STRINGS = decoded;
		initialized = false;
	}

	public static SessionState getInstance() {
		try {
			return SingletonUtil.getSessionInstance(SessionState.class);
		} catch(Exception e) {
			return new SessionState();
		}
	}

	public static boolean hasSession() {
		try {
			SingletonUtil.getSessionInstance(SessionState.class);
			return true;
		} catch(Exception e) {
			return false;
		}
	}

	public static String translate(String s) {
		try {
			return getInstance().bundle.getString(s);
		} catch(Exception e) {
			return s;
		}
	}

	public void setSessionTimeoutHours(int hours) {
		RWT.getUISession().getHttpSession().setMaxInactiveInterval(hours * 60 * 60);
	}

	public void detectBrowser() {
		if(!SessionState.initialized) {
			FileDownloadHandler handler = new FileDownloadHandler();
			RWT.getServiceManager().registerServiceHandler(STRINGS[11], handler);
			SessionState.initialized = true;
		}
		String userAgent = this.userAgent.toLowerCase();
		if(userAgent.contains(STRINGS[8])) {
			browser = Browser.FIREFOX;
		}
		if(userAgent.contains(STRINGS[14])) {
			browser = Browser.CHROME;
		}
		if(userAgent.contains(STRINGS[13])) {
			browser = Browser.SAFARI;
		}
		if(userAgent.contains(STRINGS[18])) {
			browser = Browser.EDGE;
		}
		if(userAgent.contains(STRINGS[4])) {
			platform = Platform.WINDOWS;
		}
		if(userAgent.contains(STRINGS[16])) {
			platform = Platform.LINUX;
		}
		if(userAgent.contains(STRINGS[0])) {
			platform = Platform.OSX;
		}
		if(userAgent.contains(STRINGS[5]) || userAgent.contains(STRINGS[7])) {
			platform = Platform.TABLET;
		}
		// WARNING POPUP
		ExitConfirmation exit = RWT.getClient().getService(ExitConfirmation.class);
		exit.setMessage(STRINGS[19]);
		remoteAddress = RWT.getRequest().getRemoteAddr();
	}

	public void setup(Composite rootComposite) {
		this.rootComposite = rootComposite;
		fontRegistry = new FontRegistry(Display.getCurrent());
		if(isTablet()) {
			BasePage.labelWidth = 100;
			ComboField.comboWidth = 150;
			TransferPanel.defaultCount = 13;
		}
	}

	public void applyLayout() {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginBottom = 0;
		layout.verticalSpacing = 0;
		this.rootComposite.setLayout(layout);
	}

	public boolean isTablet() {
		return platform == Platform.TABLET;
	}

	public void updateLastActive() {
		lastActive = System.currentTimeMillis();
	}

	public boolean isExpiredHours() {
		int expiration = isDemo() ? Startup.queueSize : Startup.maxConnections;
		return ChronoUnit.HOURS.between(MyShop.toDateTime(lastActive), MyShop.toDateTime(System.currentTimeMillis())) > expiration;
	}

	public boolean isIdleTooLong() {
		return ChronoUnit.MINUTES.between(MyShop.toDateTime(lastActive), MyShop.toDateTime(System.currentTimeMillis())) > Startup.sessionMinutes.intValue();
	}

	public Point getViewSize() {
		return tabView.tabFolder.getSize();
	}

	public void startSession() {
		updateLastActive();
		remoteAddress = RWT.getRequest().getRemoteAddr();
		sessionId = UUID.randomUUID().toString();
	}

	public boolean isSystemAdmin() {
		return !user.isEmpty() && role == UserRole.SYSTEMADMIN;
	}

	public boolean isSpAdmin() {
		return !user.isEmpty() && (role == UserRole.SPADMIN || role == UserRole.SYSTEMADMIN) && !isDemo();
	}

	public boolean isDemo() {
		return !user.isEmpty() && user.get(STRINGS[10]).equalsIgnoreCase(STRINGS[17]);
	}

	public boolean isClient() {
		return !user.isEmpty() && role == UserRole.CLIENT;
	}

	public boolean isPrivileged() {
		return user.getBool(STRINGS[12]) || role == UserRole.SYSTEMADMIN;
	}

	public TObject getUserData() {
		return user;
	}

	public void setUser(TObject user) {
		this.user = user.clone();
		this.role = UserRole.fromValue(this.user.getInt(STRINGS[15]));
		this.bundle = ResourceBundle.getBundle(STRINGS[2], Locale.US);
	}

	public void setResult(TResult result) {
		lastResult = result.clone();
	}

	public boolean isPureSystemAdmin() {
		return !user.isEmpty() && role == UserRole.SYSTEMADMIN && !isDemo();
	}

	public TResult getResults() {
		if(lastResult == null) {
			TResult res = Startup.pendingOps.clone();
			res.forEach(obj -> obj.put(STRINGS[1], obj.get(STRINGS[10]).toUpperCase()));
			return res;
		}
		return lastResult.clone();
	}

	public String getJoinedValues() {
		TResult result = getResults();
		result.removeWhere(obj -> !obj.getBool(STRINGS[6]));
		return isPureSystemAdmin() ? "" : String.join("", result.getColumnValues(STRINGS[3]));
	}

	private static int phase;

	public static void setPhase(int value) {
		phase = value;
	}

	public static int getPhase() {
		return phase;
	}

	public static int getDelay() {
		return getPhase() == 0 ? 21 : 0;
	}
}
