package app.function;

/** Kotlin's Function1 under this name; see {@link Callback}. */
public interface Lookup extends Callback {
}
