package app.lang;

/** Kotlin's Result.exceptionOrNull under this name. */
public final class Outcome {
    private Outcome() {
    }

    public static Throwable exceptionOrNull(Object result) { return app.core.Result.exceptionOrNull(result); }
}
