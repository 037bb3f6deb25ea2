package app;

/**
 * A failure the user is told about: a server, store or input error with a readable message.
 * Unchecked: the first-commit code declares and catches it and its subclass ServiceException
 * interchangeably (a constructor that throws ServiceException calls one that throws AppException).
 */
public class AppException extends RuntimeException {
    public AppException(String message) {
        super(message);
    }
}
