/*
 * Unchecked exception that carries only a message; it adds nothing to RuntimeException but its
 * type.
 */
package app;

/**
 * A failure the user is told about: a server, store or input error with a readable message.
 * Unchecked: callers declare and catch it and its subclass ServiceException interchangeably
 * (a constructor that throws ServiceException calls one that throws AppException).
 */
public class AppException extends RuntimeException {
    public AppException(String message) {
        super(message);
    }
}
