/*
 * Carries the server's message id as code and the reply's messages as details, next to the message
 * text; Session2.runRequest() fills all three.
 */
package unnamed;

import app.AppException;

/** A backup server could not run a command: the server's message id, its text and all messages of the reply. */
public class ServiceException extends AppException {
    private final String code;
    private final String details;

    public ServiceException(String code, String message, String details) {
        super(message);
        // A null code or details becomes an empty string, so the getters never return null.
        this.code = code == null ? "" : code;
        this.details = details == null ? "" : details;
    }

    public String getCode() {
        return code;
    }

    public String getDetails() {
        return details;
    }
}
