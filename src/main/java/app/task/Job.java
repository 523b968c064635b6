package app.task;

/** Kotlin's Function0 under this name; see {@link app.function.Clock}. */
public interface Job extends app.function.Clock {
}
