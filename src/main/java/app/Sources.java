/*
 * Reads four settings once, at construction. Each setting is looked up first in system properties,
 * then in an environment variable named by upper-casing the property and replacing its dots with
 * underscores. A default is used when the setting is missing or blank.
 */
package app;

/** Where the program runs: its mode, host and ports, from system properties or the environment. */
public class Sources {
    private final String mode;
    private final String host;
    private final int port;
    private final int webPort;

    public Sources() {
        mode = setting("console.mode", "");
        host = setting("console.host", "localhost");
        port = number("console.port", 4567);
        webPort = number("console.web.port", 8080);
    }

    private static String setting(String name, String fallback) {
        String value = System.getProperty(name);
        if (value == null) {
            // For example, console.web.port is looked up as CONSOLE_WEB_PORT.
            value = System.getenv(name.toUpperCase().replace('.', '_'));
        }
        return value == null || value.isBlank() ? fallback : value.trim();
    }

    private static int number(String name, int fallback) {
        try {
            // A value that is not an integer, such as "80a", gives the fallback rather than an
            // exception.
            return Integer.parseInt(setting(name, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public String getMode() {
        return mode;
    }

    public String getHost() {
        return host;
    }

    /** Port of the REST server. */
    public int getPort() {
        return port;
    }

    public int getWebPort() {
        return webPort;
    }
}
