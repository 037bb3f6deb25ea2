package app.auth;

import app.App;
import app.AppLogger;
import app.Startup;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.eclipse.rap.rwt.application.Application;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;

/**
 * RWT Application configuration entry point.
 *
 */
public class RapConfig implements ApplicationConfiguration {

	// Decodes the string table of this class from two encoded blocks.
	static {
		String[] decoded = new String[14];
		int idx = 0;
		String block = "";
		int len = ""
				.length();
		char chunk = '\u000b';
		int startIdx = -1;
		int key = 94;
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
						mask = 61;
						break;
					case 1:
						mask = 67;
						break;
					case 2:
						mask = 19;
						break;
					case 3:
						mask = 40;
						break;
					case 4:
						mask = 76;
						break;
					case 5:
						mask = 34;
						break;
					default:
						mask = 80;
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
			chunk = '\u0012';
			startIdx = -1;
			key = 43;
			flag = 0;
		}
		strings = decoded;
	}

	@Override
	public void configure(Application appInstance) {
		String[] resourceConstants = RapConfig.strings;
		appInstance.addResource(resourceConstants[6], x -> {
			return App.class.getResourceAsStream(resourceConstants[12] + Startup.platformTag);
		});
		appInstance.setOperationMode(Application.OperationMode.SWT_COMPATIBILITY);
		String stylesheetName = resourceConstants[8];
		String styleSheetFile = Startup.devMode ? resourceConstants[10] : resourceConstants[7];
		appInstance.addStyleSheet(stylesheetName, resourceConstants[13] + styleSheetFile);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(resourceConstants[4], Startup.basePath);
		parameters.put(resourceConstants[5], resourceConstants[9]);
		parameters.put(resourceConstants[3], resourceConstants[0]);
		appInstance.addEntryPoint(resourceConstants[11], MainEntryPoint.class, parameters);
		appInstance.setExceptionHandler(e -> {
			String message = e.getMessage();
			String threadName = Thread.currentThread().getName();
			AppLogger.LOGGER_MAIN.write(Level.SEVERE, resourceConstants[2] + message + resourceConstants[1] + threadName);
		});
	}

	private static final String[] strings;
}
