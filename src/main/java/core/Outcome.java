package core;

/** Kotlin's Result.exceptionOrNull and createFailure under this name. */
public final class Outcome {
    private Outcome() {
    }

    public static Throwable errorOf(Object result) { return app.core.Result.exceptionOrNull(result); }

    public static Object failureOf(Throwable exception) { return kotlin.ResultKt.createFailure(exception); }
}
