package app.functional;

import kotlin.jvm.functions.Function3;

/** Kotlin's Function3 under the name used here. */
public interface ComposableFunction3 extends Function3<Object, Object, Object, Object> {
    Object invoke(Object p1, Object p2, Object p3);
}
