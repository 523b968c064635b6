package app.function;

/** Kotlin's Function1 under this name; see {@link Callback}. */
public interface Function1 extends Callback {
    default Object e(Object value) { return invoke(value); }
    default Object record(Object value) { return invoke(value); }
    default Object refresh(Object value) { return invoke(value); }
}
