/*
 * A singleton Clock that returns the system wall-clock time in milliseconds, boxed as a Long.
 * SyncService takes its INSTANCE for debounce checks and sync timestamps.
 */
package app.account;

import app.function.Clock;
import app.util.Callback;

public final class CurrentTimeMillisRef extends Callback implements Clock {
	public static final CurrentTimeMillisRef INSTANCE = new CurrentTimeMillisRef(
			0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

	@Override
	public final Object nowMillis() {
		return Long.valueOf(System.currentTimeMillis());
	}

	public CurrentTimeMillisRef(int arity, Class owner, String name, String signature, int flags) {
		super(arity, owner, name, signature, flags);
	}
}
