/*
 * A singleton Clock that returns System.currentTimeMillis() boxed as a Long. It passes the owner
 * class, method name and JVM descriptor of that method to its Callback superclass.
 */
package app.account;

import app.function.Clock;
import app.util.Callback;

public final class CurrentTimeMillisRefC extends Callback implements Clock {
	public static final CurrentTimeMillisRefC INSTANCE = new CurrentTimeMillisRefC(
			0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

	@Override
	public final Object nowMillis() {
		return Long.valueOf(System.currentTimeMillis());
	}

	public CurrentTimeMillisRefC(int arity, Class owner, String name, String signature, int flags) {
		super(arity, owner, name, signature, flags);
	}
}
