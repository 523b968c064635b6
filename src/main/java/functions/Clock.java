package functions;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin's Function0 under the name used here. call() is the method to implement; the other names
 * call it.
 */
public interface Clock extends Function0<Object> {
    Object call();
    default Object invoke() { return call(); }
    default Object run() { return call(); }
}
