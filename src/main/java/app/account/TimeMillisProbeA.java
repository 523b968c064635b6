/*
 * Shared instance that reports the current time: each call to c() reads System.currentTimeMillis()
 * again and boxes the result as a Long, so no value is cached.
 */
package app.account;

/** Function reference to System.currentTimeMillis(). */
public final class TimeMillisProbeA extends P2.g_2 implements O2.a_2 {

    /**
     * Created with arity 0 and the method's name and JVM signature, which the superclass receives
     * as given.
     */
    public static final TimeMillisProbeA INSTANCE = new TimeMillisProbeA(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    @Override
    public final Object c() {
        return Long.valueOf(System.currentTimeMillis());
    }

    public TimeMillisProbeA(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
