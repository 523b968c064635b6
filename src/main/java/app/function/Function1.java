package app.function;

/**
 * Kotlin's Function1 under the name used here. invoke() is the method to implement; the other
 * names call it.
 */
public interface Function1 extends kotlin.jvm.functions.Function1<Object, Object> {
    Object invoke(Object p1);
    default Object accept(Object p1) { return invoke(p1); }
    default Object e(Object p1) { return invoke(p1); }
    default Object record(Object p1) { return invoke(p1); }
    default Object refresh(Object p1) { return invoke(p1); }
}
