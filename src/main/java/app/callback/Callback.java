package app.callback;

import kotlin.jvm.functions.Function1;

/**
 * Kotlin's Function1 under the name used here. execute() is the method to implement; the other
 * names call it.
 */
public interface Callback extends Function1<Object, Object> {
    Object execute(Object p1);
    default Object invoke(Object p1) { return execute(p1); }
}
