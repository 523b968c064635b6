package app.outcome;

/** Kotlin's Result.exceptionOrNull under this name. */
public final class Outcomes {
    private Outcomes() {
    }

    public static Throwable errorOf(Object result) { return app.core.Result.exceptionOrNull(result); }
}
