/*
 * Checked exception wrapping another one, reusing its message, and flagging whether the failure is
 * recoverable.
 */
package app.account;

public final class AttachmentFailure extends Exception {

    public final boolean recoverable;

    public AttachmentFailure(boolean recoverable, Exception exc) {
        super(exc.getMessage(), exc);
        this.recoverable = recoverable;
    }
}
