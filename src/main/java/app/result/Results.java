package app.result;

/** Kotlin's createFailure under this name: the result that holds exception. */
public final class Results {
    private Results() {
    }

    public static Object wrapFailure(Throwable exception) { return kotlin.ResultKt.createFailure(exception); }

    public static Object createFailure(Throwable exception) { return kotlin.ResultKt.createFailure(exception); }
}
