/*
 * Supplies the current time as a boxed Long of epoch milliseconds through Clock, with a shared
 * instance that ConsentStore uses by default.
 */
package app.account;

import app.function.Clock;
import app.util.MethodReference;

public final class EpochMillisClock extends MethodReference implements Clock {
	public static final EpochMillisClock instance = new EpochMillisClock(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);
	
	public EpochMillisClock(int arity, Class owner, String name, String signature, int flags) {
		super(arity, owner, name, signature, flags);
	}

	@Override
	public Object now() {
		return Long.valueOf(System.currentTimeMillis());
	}
}
