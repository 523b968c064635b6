package app.function;

/** Kotlin's Function0 under this name; see {@link app.function.Clock}. */
public interface Function0 extends app.function.Clock {
}
