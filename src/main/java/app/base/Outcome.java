package app.base;

/** Kotlin's Result.exceptionOrNull under this name. */
public final class Outcome {
    private Outcome() {
    }

    public static Throwable exceptionOf(Object result) { return app.core.Result.exceptionOrNull(result); }
}
