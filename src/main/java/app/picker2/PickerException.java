/*
 * Exception carrying a short code string, such as busy or permission, beside its message.
 */
package app.picker2;

public final class PickerException extends Exception {
    public final String code;

    public PickerException(String code, String message, RuntimeException cause) {
        super(message, cause);
        this.code = code;
    }
}
