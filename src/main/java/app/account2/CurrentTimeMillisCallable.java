/*
 * A stateless clock whose call returns System.currentTimeMillis() boxed as a Long. The constructor
 * passes the method's arity, owner, name and signature on to the Callback base.
 */
package app.account2;

import app.function.Clock;
import app.util.Callback;

public final class CurrentTimeMillisCallable extends Callback implements Clock {
    public static final CurrentTimeMillisCallable INSTANCE = new CurrentTimeMillisCallable(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    @Override
    public final Object call() {
        return System.currentTimeMillis();
    }

    public CurrentTimeMillisCallable(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
