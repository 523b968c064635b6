package app.functional;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin's Function0 under the name used here. Implementers override one of invoke, get(); each of
 * these calls the next, round the ring, so a call by any name reaches the one overridden.
 */
public interface Clock extends Function0<Object> {
    default Object invoke() { return get(); }
    default Object get() { return invoke(); }
    default Object run() { return invoke(); }
    default Object readSession() { return invoke(); }
    default Object onFinished() { return invoke(); }
    default Object onReady() { return invoke(); }
}
