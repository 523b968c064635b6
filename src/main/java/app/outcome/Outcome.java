package app.outcome;

/** Kotlin's Result under this name: value is the result itself or a kotlin.Result.Failure. */
public final class Outcome {
    public final Object value;

    public Outcome(Object value) {
        this.value = value;
    }

    public static Throwable errorOf(Object result) { return app.core.Result.exceptionOrNull(result); }
}
