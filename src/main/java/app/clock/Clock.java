package app.clock;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin's Function0 under the name used here. invoke() is the method to implement; the other
 * names call it.
 */
public interface Clock extends Function0<Object> {
    Object invoke();
    default Object get() { return invoke(); }
    default Object call() { return invoke(); }
}
