package app.core;

/** The unchecked exception that wraps a failure while the app's initializers start. */
public final class InvalidKindException extends RuntimeException {
    public InvalidKindException(Throwable cause) {
        super(cause);
    }
}
