/*
 * Checked exception for attachment failures, thrown from the draft's appendItems and
 * replaceAttachment; it can carry an optional message and cause.
 */
package app.account;

public class AttachmentException extends Exception {
    public AttachmentException() {
    }

    public AttachmentException(String message) {
        super(message);
    }

    public AttachmentException(String message, Throwable cause) {
        super(message, cause);
    }

    public AttachmentException(Throwable cause) {
        super(cause);
    }
}
