package errors;

/** Kotlin's createFailure under this name: the result that holds exception. */
public final class Failures {
    private Failures() {
    }

    public static Object create(Throwable exception) { return kotlin.ResultKt.createFailure(exception); }
}
