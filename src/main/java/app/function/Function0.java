package app.function;

/** Kotlin's Function0 under this name; see {@link Clock}. */
public interface Function0 extends Clock {
}
