/*
 * Sends a command through the session, shows its reply and returns the command and the reply
 * together as a TObject.
 */
package unnamed;

import shop.Widgets;

import tobject.TObject;

/** Reads what a command prints, as the server's command line shows it, and shows the text. */
class ValueReader {
    private final Session2 session;
    private final String command;

    ValueReader(Session2 session, String command) {
        this.session = session;
        this.command = command;
    }

    TObject read() {
        String text = session.request(command);
        // A blank reply is still returned as TEXT; only the message that is shown is replaced.
        Widgets.showInfo(text.isBlank() ? "The server printed nothing for: " + command : text);
        return new TObject().put("COMMAND", command).put("TEXT", text);
    }
}
