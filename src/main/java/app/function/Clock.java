package app.function;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin's Function0 under the name the app uses most. Implementers override one of invoke, call,
 * nowMillis, now, c, execute, compute, get or run; each of these calls the next, round the ring,
 * so a call by any name reaches the one overridden.
 */
public interface Clock extends Function0 {
    default Object invoke() { return call(); }
    default Object call() { return nowMillis(); }
    default Object nowMillis() { return now(); }
    default Object now() { return c(); }
    default Object c() { return execute(); }
    default Object execute() { return compute(); }
    default Object compute() { return get(); }
    default Object get() { return run(); }
    default Object run() { return invoke(); }
    default Object readSession() { return invoke(); }
    default Object onFinished() { return invoke(); }
    default Object onReady() { return invoke(); }
}
