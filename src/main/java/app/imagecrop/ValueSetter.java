/*
 * Writes the integer passed to invoke into a date field. Mode 0 adds one, turning a zero-based
 * index into a one-based value, and the other modes store it unchanged.
 */
package app.imagecrop;

import kotlin.Unit;
import app.function.Callback;
import app.util.DateField;

public final class ValueSetter implements Callback {
    public final int mode;
    public final DateField target;

    public ValueSetter(final DateField target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object invoke(final Object arg) {
        switch (mode) {
            case 0 -> target.value = (int) arg + 1;
            case 1 -> target.value = (int) arg;
            default -> target.value = (int) arg;
        }
        return Unit.INSTANCE;
    }
}
