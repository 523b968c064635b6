package B2;

/** Kotlin's Result.exceptionOrNull under a short name. */
public final class f_2 {
    private f_2() {
    }

    public static Throwable a(Object result) { return app.core.Result.exceptionOrNull(result); }
}
