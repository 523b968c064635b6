package app.core;

/** Kotlin's Function0 under this name; see {@link app.function.Clock}. */
public interface Thunk extends app.function.Clock {
}
