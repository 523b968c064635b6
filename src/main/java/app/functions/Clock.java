package app.functions;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin's Function0 under the name used here. Implementers override one of invoke, call,
 * execute(); each of these calls the next, round the ring, so a call by any name reaches the one
 * overridden.
 */
public interface Clock extends Function0<Object> {
    default Object invoke() { return call(); }
    default Object call() { return execute(); }
    default Object execute() { return invoke(); }
    default Object c() { return invoke(); }
    default Object run() { return invoke(); }
}
