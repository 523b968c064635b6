package O2;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin's Function0 under a short name, and the base of the app's other names for it
 * (app.function.Clock ...). Implementers override one of c, invoke, call, nowMillis, now, execute,
 * compute, get or run; each of these calls the next, round the ring, so a call by any name reaches
 * the one overridden.
 */
public interface a_2 extends Function0 {
    default Object invoke() { return call(); }
    default Object call() { return nowMillis(); }
    default Object nowMillis() { return now(); }
    default Object now() { return c(); }
    default Object c() { return execute(); }
    default Object execute() { return compute(); }
    default Object compute() { return get(); }
    default Object get() { return run(); }
    default Object run() { return invoke(); }
    default Object refresh() { return invoke(); }
}
