package app.core;

import kotlin.Result.Failure;

/**
 * Kotlin's Result: value is either the result itself or a kotlin.Result.Failure holding the
 * exception. The statics read an unboxed result.
 */
public final class Result {
    public final Object value;

    public Result(Object value) {
        this.value = value;
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Failure ? ((Failure) result).exception : null;
    }

    public static Throwable a(Object result) {
        return exceptionOrNull(result);
    }
}
