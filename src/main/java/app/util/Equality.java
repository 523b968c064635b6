package app.util;

/** Kotlin's Intrinsics.areEqual under this name. */
public final class Equality {
    private Equality() {
    }

    public static boolean areEqual(Object a, Object b) { return Intrinsics.areEqual(a, b); }
}
