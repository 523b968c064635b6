package app.core;

/** Kotlin's Result.exceptionOrNull under this name. */
public final class Outcome {
    private Outcome() {
    }

    public static Throwable exceptionOrNull(Object result) { return Result.exceptionOrNull(result); }
}
