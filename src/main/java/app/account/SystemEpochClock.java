/*
 * Supplies the current time as a boxed Long of epoch milliseconds through Clock, exposing one
 * shared instance built as a System.currentTimeMillis method reference.
 */
package app.account;

import app.function.Clock;
import app.util.MethodReference;

public final class SystemEpochClock extends MethodReference implements Clock {
	public static final SystemEpochClock instance = new SystemEpochClock(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);
	
	public SystemEpochClock(int arity, Class owner, String name, String signature, int flags) {
		super(arity, owner, name, signature, flags);
	}

	@Override
	public Object now() {
		return Long.valueOf(System.currentTimeMillis());
	}
}
