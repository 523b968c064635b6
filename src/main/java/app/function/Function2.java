package app.function;

/** Kotlin's Function2 under this name; see {@link BiCallback}. */
public interface Function2 extends BiCallback {
}
