package app.picker;

/** Kotlin's createFailure under a short name: n is the result that holds exception. */
public final class a_2 {
    private a_2() {
    }

    public static Object n(Throwable exception) { return kotlin.ResultKt.createFailure(exception); }
}
