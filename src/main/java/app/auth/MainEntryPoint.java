/*
 * Builds the console UI for each web session. It sets up the session state, records the user's
 * last activity from every mouse press and key press, and shows the log-in page. It then starts a
 * server push session and runs a check once a minute. When a user is logged in and has been idle
 * too long or the session is too old, the check stops the push and shows the log-out page.
 */
package app.auth;

import java.io.Serializable;

import org.eclipse.rap.rwt.application.AbstractEntryPoint;
import org.eclipse.rap.rwt.service.ServerPushSession;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;

import app.Startup;

/** The console's web entry point: shows the log-in page, then logs idle or too old sessions out. */
public class MainEntryPoint extends AbstractEntryPoint {
    private static final int CHECK_MILLIS = 60_000;

    @Override
    protected void createContents(Composite parent) {
        SessionState state = SessionState.getInstance();
        state.detectBrowser();
        state.setup(parent);
        // Integer division: 90 minutes gives 1 hour, and anything under 60 gives 0.
        state.setSessionTimeoutHours(Startup.idleMinutes / 60);
        Display display = parent.getDisplay();
        // The intersection cast makes the lambda serializable along with the session.
        Listener active = (Listener & Serializable) event -> state.updateLastActive();
        display.addFilter(SWT.MouseDown, active);
        display.addFilter(SWT.KeyDown, active);
        new LoginPage("").createContents();
        ServerPushSession push = new ServerPushSession();
        push.start();
        display.timerExec(CHECK_MILLIS, (Runnable & Serializable) () -> check(display, state, push));
    }

    private void check(Display display, SessionState state, ServerPushSession push) {
        // Once the session's display is gone, returning without rescheduling ends the chain of
        // checks.
        if (display.isDisposed())
            return;
        // Empty user data means nobody has logged in yet, so there is nothing to end and the check
        // keeps repeating.
        if (!state.getUserData().isEmpty() && (state.isIdleTooLong() || state.isExpiredHours())) {
            push.stop();
            new LogoutPage().render();
            return;
        }
        // timerExec runs only once, so each check schedules the next.
        display.timerExec(CHECK_MILLIS, (Runnable & Serializable) () -> check(display, state, push));
    }
}
