package O2;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin's Function0 under the name used here. c() is the method to implement; the other names
 * call it.
 */
public interface a_2 extends Function0<Object> {
    Object c();
    default Object invoke() { return c(); }
    default Object run() { return c(); }
    default Object call() { return c(); }
    default Object refresh() { return c(); }
    default Object get() { return c(); }
}
