package O2;

/** Kotlin's Function0 under a short name: implementers override c(). */
public interface a_2 extends app.function.Clock {
    Object c();
    default Object refresh() { return c(); }
}
