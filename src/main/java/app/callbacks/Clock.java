package app.callbacks;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin's Function0 under the name used here. get() is the method to implement; the other names
 * call it.
 */
public interface Clock extends Function0<Object> {
    Object get();
    default Object invoke() { return get(); }
}
