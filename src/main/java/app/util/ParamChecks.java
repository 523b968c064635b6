package app.util;

/** Kotlin's Intrinsics.checkNotNullParameter under this name; the name comes first, then the value. */
public final class ParamChecks {
    private ParamChecks() {
    }

    public static void checkParameterNotNull(String name, Object value) { Intrinsics.checkNotNullParameter(name, value); }
}
