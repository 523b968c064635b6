package app.drawer;

import app.function.Callback;
import app.function.Clock;

/** A callback bound to its argument: invoking it hands the value on (a progress button of the detail sheet). */
public final class CallbackInvoker implements Clock {
    public final Callback callback;
    public final Object value;

    public CallbackInvoker(Callback callback, Object value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public Object invoke() {
        return callback.invoke(value);
    }
}
