package app.function;

/**
 * Kotlin's Function0 under the name used here. invoke() is the method to implement; the other
 * names call it.
 */
public interface Function0 extends kotlin.jvm.functions.Function0<Object> {
    Object invoke();
    default Object get() { return invoke(); }
}
