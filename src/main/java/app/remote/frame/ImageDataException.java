package app.remote.frame;

/**
 * Thrown for remote screen data or answers the client cannot accept; its message is shown as is.
 */
public final class ImageDataException extends RuntimeException {
    public ImageDataException(String message) {
        super(message);
    }
}
