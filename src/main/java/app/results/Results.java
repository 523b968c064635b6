package app.results;

/** Kotlin's createFailure under this name: the result that holds exception. */
public final class Results {
    private Results() {
    }

    public static Object failure(Throwable exception) { return kotlin.ResultKt.createFailure(exception); }
}
