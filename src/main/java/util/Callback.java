package util;

import kotlin.jvm.functions.Function1;

/** Kotlin's Function1 under the name used here. */
public interface Callback extends Function1<Object, Object> {
    Object invoke(Object p1);
}
