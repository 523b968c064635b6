package app.function;

import kotlin.jvm.functions.Function1;

/**
 * Kotlin's Function1 under the name used here. Implementers override one of invoke, accept,
 * execute(); each of these calls the next, round the ring, so a call by any name reaches the one
 * overridden.
 */
public interface Callback extends Function1<Object, Object> {
    default Object invoke(Object p1) { return accept(p1); }
    default Object accept(Object p1) { return execute(p1); }
    default Object execute(Object p1) { return invoke(p1); }
    default Object lookup(Object p1) { return invoke(p1); }
    default Object onOpening(Object p1) { return invoke(p1); }
    default Object readJson(Object p1) { return invoke(p1); }
}
