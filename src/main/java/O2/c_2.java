package O2;

import kotlin.jvm.functions.Function1;

/**
 * Kotlin's Function1 under the name used here. e() is the method to implement; the other names
 * call it.
 */
public interface c_2 extends Function1<Object, Object> {
    Object e(Object p1);
    default Object invoke(Object p1) { return e(p1); }
    default Object emit(Object p1) { return e(p1); }
}
