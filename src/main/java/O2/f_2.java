package O2;

import kotlin.jvm.functions.Function3;

/** Kotlin's Function3 under the name used here. */
public interface f_2 extends Function3<Object, Object, Object, Object> {
    Object invoke(Object p1, Object p2, Object p3);
}
