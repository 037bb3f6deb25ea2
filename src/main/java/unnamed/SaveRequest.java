/*
 * Confirms, then sends the query's command to the service and shows the reply's messages or a
 * plain note. A ServiceException from ask passes to the caller. An empty command shows an error
 * without sending anything.
 */
package unnamed;

import shop.Widgets;

import tobject.TResult;

/** Runs the command that the kept report query names on its server, once the user confirms it. */
class SaveRequest {
    private final String command;
    private final Session2 service;

    SaveRequest(String command, Session2 service) {
        this.command = command == null ? "" : command.trim();
        this.service = service;
    }

    /** True when the command ran, so the report is read again. */
    boolean open() throws ServiceException {
        if (command.isEmpty())
            return Widgets.showError("The report query names no command to run.");
        if (!Widgets.confirm("Run command", "Run on " + service.getName() + ":\n" + command))
            return false;
        TResult result = service.ask(command);
        // joinMessages is used only when the reply holds messages.
        Widgets.showInfo(result.getMessages().isEmpty() ? "The command ran." : result.joinMessages());
        return true;
    }
}
