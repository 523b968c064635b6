/*
 * A stateless clock returning System.currentTimeMillis() as a Long. DialogNavigator takes its
 * shared INSTANCE as the time source it hands to knot list presenters.
 */
package app.account2;

import app.function.Clock;
import app.util.Callback;

public final class CurrentTimeMillisRef extends Callback implements Clock {
    public static final CurrentTimeMillisRef INSTANCE = new CurrentTimeMillisRef(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    @Override
    public final Object call() {
        return System.currentTimeMillis();
    }

    public CurrentTimeMillisRef(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
