package shop;

import app.Startup;

// Switches of the program kept in its store's settings.
public final class Settings {
    private Settings() {
    }

    public static boolean isEnabled(String name) {
        String value = Startup.sessionStore.getSetting(name, "").trim();
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on")
                || value.equals("1");
    }
}
