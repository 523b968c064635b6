/*
 * Wraps System.currentTimeMillis as a callable object: c() returns the current time in
 * milliseconds, boxed as a Long, and CURRENT_TIME is a shared instance.
 */
package app.voice;

import O2.a_2;
import P2.g_2;

public final class TimeSource extends g_2 implements a_2
{
	public static final TimeSource CURRENT_TIME = new TimeSource(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

	public TimeSource(final int arity, final Class owner, final String name, final String signature, final int flags)
	{
		super(arity, owner, name, signature, flags);
	}

	@Override
	public final Object c()
	{
		return System.currentTimeMillis();
	}
}
