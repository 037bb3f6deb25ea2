/*
 * A dialog that reads the server's session options and shows each one in a field that accepts only
 * digits. fillContent loads the options before it builds the fields. If loading fails, the error
 * appears in the message area and every field starts from an empty object. On confirm, checkInput
 * sends one setopt command for each field that is non-empty and differs from the value read. It
 * then shows the server's replies together, or a notice that nothing changed.
 */
package unnamed;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;

import shop.ResultDialog;
import shop.TextField2;
import shop.Widgets;

import tobject.TObject;
import tobject.TResult;

/** The server's session settings, opened from the sessions monitor. */
class SettingsDialog extends ResultDialog {
    // server option, caption
    private static final String[][] OPTIONS = {{"MAXSESSIONS", "Maximum sessions"},
            {"IDLETIMEOUT", "Idle timeout (minutes)"}, {"COMMTIMEOUT", "Communication timeout (seconds)"}};

    private final Session2 session;
    private final TextField2[] fields = new TextField2[OPTIONS.length];
    private TObject options = new TObject();

    SettingsDialog(Session2 session) {
        super("Session settings");
        this.session = session;
        setAreaTitle("Session settings of " + session.getName());
        setWidth(480);
    }

    @Override
    protected void fillContent(Composite container) {
        try {
            options = session.getSettings(false);
        } catch (ServiceException e) {
            setMessage(e.getMessage(), IMessageProvider.ERROR);
        }
        Composite grid = Widgets.createGrid(container, 2);
        for (int i = 0; i < OPTIONS.length; i++)
            fields[i] = new TextField2(grid, OPTIONS[i][1], options.get(OPTIONS[i][0]), 6).withFormat("\\d*");
    }

    @Override
    protected boolean checkInput() {
        TResult replies = new TResult();
        try {
            for (int i = 0; i < OPTIONS.length; i++) {
                String wanted = fields[i].getInput();
                // Empty or unchanged input sends nothing. For example, if MAXSESSIONS was read as
                // 25, typing 25 is skipped, while typing 40 sends "setopt maxsessions 40".
                if (!wanted.isEmpty() && !wanted.equals(options.get(OPTIONS[i][0])))
                    replies.addAllMessages(session.ask("setopt " + OPTIONS[i][0].toLowerCase() + " " + wanted));
            }
        } catch (ServiceException e) {
            // The first failing command ends the loop, and commands already sent are not undone.
            setMessage(e.getMessage(), IMessageProvider.ERROR);
            return false;
        }
        Widgets.showInfo(replies.getMessages().isEmpty() ? "No setting was changed." : replies.joinMessages());
        return true;
    }
}
