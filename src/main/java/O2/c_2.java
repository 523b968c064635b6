package O2;

/** Kotlin's Function1 under a short name: implementers override e(Object). */
public interface c_2 extends app.function.Callback {
    Object e(Object value);
    default Object invoke(Object value) { return e(value); }
}
