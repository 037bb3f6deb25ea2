package app.auth;

import app.AppLogger;
import app.Startup;
import app.UserRole;
import app.UserType;

import java.util.logging.Level;

import org.eclipse.rap.rwt.RWT;

import shop.func.CryptoUtil;
import shop.func.LdapDirectory;

import tobject.TObject;
import tobject.TResult;

import unnamed.ServiceException;
import unnamed.Session2;

/**
 * Handler to identify a user at least for a session.
 */
public class LoginHandler {

	private final String userName;
	private final String password;
	public String message = "";

	private UserType userType = UserType.NONE;
	private UserRole role = UserRole.CLIENT;
	private TObject userRecord;
	private boolean roleMatched = false;

	private final String failMessage = strings[10];

	// Decodes the string table of this class from two encoded blocks.
	static {
		String[] decoded = new String[31];
		int idx = 0;
		String block = "";
		int len = ""
				.length();
		char chunk = '(';
		int startIdx = -1;
		int key = 112;
		int flag = -1;
		while (true) {
			startIdx++;
			String token = block.substring(startIdx, startIdx + chunk);
			char[] chars = token.toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 102;
						break;
					case 1:
						mask = 76;
						break;
					case 2:
						mask = 63;
						break;
					case 3:
						mask = 49;
						break;
					case 4:
						mask = 40;
						break;
					case 5:
						mask = 67;
						break;
					default:
						mask = 24;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			String output = new String(chars).intern();
			decoded[idx++] = output;
			if ((startIdx += chunk) < len) {
				chunk = block.charAt(startIdx);
				continue;
			}
			if (flag == 0) {
				break;
			}
			// the second block follows the first
			block = "";
			len = ""
					.length();
			chunk = '\u0003';
			startIdx = -1;
			key = 2;
			flag = 0;
		}
		strings = decoded;
	}

	/**
	 * Instantiates a new login handler.
	 *
	 * @param userName
	 *            the user name
	 * @param password
	 *            the password
	 */
	public LoginHandler(final String userName, final String password) {
		this.userName = userName.trim();
		this.password = password.trim();
	}

	/**
	 * Do Authenticate user.
	 *
	 * @return true, if successful
	 */
	public boolean authenticate() {
		if (userName.isEmpty() || password.isEmpty())
			return false;

		userRecord = Startup.sessionStore.getUser(userName);

		// Search for SYSTEMADMIN
		if (loginWithRole(UserRole.SYSTEMADMIN)) {
			AppLogger.LOGGER_MAIN.write(Level.INFO, strings[0]);
			return true;
		}

		// Search for SPADMIN
		if (!roleMatched && loginWithRole(UserRole.SPADMIN)) {
			AppLogger.LOGGER_MAIN.write(Level.INFO, strings[30]);
			return true;
		}

		// Search for CLIENT
		if (!roleMatched && loginWithRole(UserRole.CLIENT)) {
			AppLogger.LOGGER_MAIN.write(Level.INFO, strings[27]);
			return true;
		}

		// Login as a dedicated user
		if (userRecord.isEmpty()) {
			message = strings[10];
			return false;
		}

		role = UserRole.fromId(userRecord.getInt(strings[1]));
		userType = UserType.fromId(userRecord.getInt(strings[14]));

		if (!userRecord.getBool(strings[22])) {
			message = strings[2];
			return false;
		}

		if (role == UserRole.SYSTEMADMIN || role == UserRole.CLIENT) {
			if (userType == UserType.LDAPUSER && loginLdap())
				return true;
			if (userType == UserType.LOCALUSER && loginLocal())
				return true;
		}

		if (userRecord.isEmpty())
			return false;

		return loginTsmUser();
	}

	public boolean loginTsmUser() {
		// One reserved user name is never logged in this way.
		if (userName.equalsIgnoreCase(strings[8]))
			return false;

		role = UserRole.SPADMIN;
		userType = UserType.TSMUSER;
		final TResult servers = new TResult();
		final TResult pendingOps = Startup.pendingOps.clone();

		pendingOps.removeWhere(x -> {
			return x.getInt(strings[12]) != 0;
		});

		for (TObject server : pendingOps) {
			try {
				final Session2 session = new Session2(server);
				TResult clientList = session.listClients();
				if (clientList.containsRow(strings[6], userName)) {
					server.put(strings[24], password);
					server.put(strings[25], userName);
					server.put(strings[20], server.get(strings[9]).toUpperCase());
					new Session2(server).connect(false, false);
					servers.add(server.clone());
				}
			} catch (final ServiceException ignore) {
				// optional fail at that server(s)
			}
		}

		if (servers.isEmpty()) {
			message = strings[16];
			AppLogger.LOGGER_MAIN.write(Level.INFO,
					message + " " + userName + strings[29] + RWT.getRequest().getRemoteAddr());

			AppLogger.LOGGER_MAIN.write(Level.INFO, strings[13]);
			return false;
		}

		SessionState.getInstance().setResult(servers);

		if (userRecord.isEmpty()) {
			userRecord = new TObject();
			userRecord.put(strings[9], userName);
			userRecord.put(strings[26], userName);
			userRecord.put(strings[1], 1);
		}

		SessionState.getInstance().setUser(userRecord);

		return !servers.isEmpty();
	}

	private boolean loginLdap() {
		final LdapDirectory ldap = new LdapDirectory(userName, password);
		if (ldap.isConnected()) {
			SessionState.getInstance().setUser(Startup.sessionStore.getUser(userName));
			AppLogger.LOGGER_MAIN.write(Level.INFO,
					strings[18] + userName + strings[17] + RWT.getRequest().getRemoteAddr());
			return true;
		}
		message = strings[23];
		AppLogger.LOGGER_MAIN.write(Level.INFO,
				message + " " + userName + strings[29] + RWT.getRequest().getRemoteAddr());
		return false;
	}

	private boolean loginWithRole(UserRole requiredRole) {
		final String baseDn = Startup.sessionStore.getSetting(strings[4], "");
		final String ldapReader = Startup.sessionStore.getSecret(strings[7]);
		if (baseDn.isEmpty() || ldapReader.isEmpty())
			return false;

		// Query admin role membership
		final LdapDirectory ldapReaderSearch = new LdapDirectory(baseDn, ldapReader);
		if (!ldapReaderSearch.isConnected()
				|| !ldapReaderSearch.checkMembership(userName, Startup.sessionStore.getRoleGroup(UserRole.toId(requiredRole)))) {
			roleMatched = false;
			message = strings[10];
			return false;
		}

		roleMatched = true;

		// If the role exists, check user password
		final LdapDirectory ldap = new LdapDirectory(userName, password);
		if (!ldap.isConnected())
			return false; // right role but false password or login fail for
							// other reason

		final TObject record = Startup.sessionStore.findUser(ldapReaderSearch.matchedValue);
		record.put(strings[5], userName);
		record.put(strings[19], ldapReaderSearch.displayName);
		record.put(strings[21], 2);
		record.put(strings[3], UserRole.toId(requiredRole));

		SessionState.getInstance().setUser(record);
		AppLogger.LOGGER_MAIN.write(Level.INFO, strings[28] + userName + strings[29] + ldapReaderSearch.matchedValue
				+ strings[29] + RWT.getRequest().getRemoteAddr());
		return true;
	}

	/**
	 * Login local.
	 *
	 * @return true, if successful
	 */
	protected boolean loginLocal() {
		try {
			if (CryptoUtil.verifyPassword(password, userRecord.get(strings[11])) == true) {
				SessionState.getInstance().setUser(userRecord);
				AppLogger.LOGGER_MAIN.write(Level.INFO,
						strings[15] + userName + strings[29] + RWT.getRequest().getRemoteAddr());
				return true;
			} else {
				message = strings[10];
				return false;
			}
		} catch (final Exception e) {
			message = strings[10];
			return false;
		}
	}

	private static final String[] strings;
}
