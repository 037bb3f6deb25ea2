/*
 * Forwards the message to Widgets.confirm, so it must run on the UI thread.
 */
package shop;

// Asks the user to confirm a step (TapeHealthPage's Delete): true when the answer is yes.
public final class Settings {
    private Settings() {
    }

    public static boolean isEnabled(String message) {
        return Widgets.confirm(message);
    }
}
