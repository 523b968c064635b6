package app.functions;

import kotlin.jvm.functions.Function1;

/**
 * Kotlin's Function1 under the name used here. invoke() is the method to implement; the other
 * names call it.
 */
public interface Callback extends Function1<Object, Object> {
    Object invoke(Object p1);
    default Object onAction(Object p1) { return invoke(p1); }
    default Object call(Object p1) { return invoke(p1); }
    default Object handle(Object p1) { return invoke(p1); }
}
