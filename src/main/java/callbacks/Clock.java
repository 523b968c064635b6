package callbacks;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin's Function0 under the name used here. run() is the method to implement; the other names
 * call it.
 */
public interface Clock extends Function0<Object> {
    Object run();
    default Object call() { return run(); }
    default Object invoke() { return run(); }
}
