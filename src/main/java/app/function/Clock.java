package app.function;

/** Kotlin's Function0 under the name the app uses most; see {@link O2.a_2} for the ring of names. */
public interface Clock extends O2.a_2 {
    default Object readSession() { return invoke(); }
    default Object onFinished() { return invoke(); }
    default Object onReady() { return invoke(); }
}
