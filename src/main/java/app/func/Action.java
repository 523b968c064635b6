package app.func;

/** Kotlin's Function0 under this name; see {@link app.function.Clock}. */
public interface Action extends app.function.Clock {
}
