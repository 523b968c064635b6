package app.functions;

import kotlin.jvm.functions.Function2;

/** Kotlin's Function2 under the name used here. */
public interface Callback2 extends Function2<Object, Object, Object> {
    Object invoke(Object p1, Object p2);
}
