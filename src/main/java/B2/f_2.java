package B2;

/**
 * Kotlin's Result under a short name: a is the result itself or a kotlin.Result.Failure; the static
 * a(Object) reads the exception of an unboxed result.
 */
public final class f_2 {
    public final Object a;

    public f_2(Object a) {
        this.a = a;
    }

    public static Throwable a(Object result) { return app.core.Result.exceptionOrNull(result); }
}
