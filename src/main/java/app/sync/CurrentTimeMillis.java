/*
 * Exposes System.currentTimeMillis as a Clock through the shared CURRENT_TIME_MILLIS instance,
 * whose invoke returns the current epoch milliseconds boxed as a Long.
 */
package app.sync;

import app.function.Clock;
import app.util.MethodReference;

public final class CurrentTimeMillis extends MethodReference implements Clock {
    public static final CurrentTimeMillis CURRENT_TIME_MILLIS = new CurrentTimeMillis(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    @Override
    public final Object invoke() {
        return System.currentTimeMillis();
    }

    public CurrentTimeMillis(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
