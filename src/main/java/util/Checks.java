package util;

/** Kotlin's Intrinsics.areEqual under this package's name. */
public final class Checks {
    private Checks() {
    }

    public static boolean equal(Object a, Object b) { return kotlin.jvm.internal.Intrinsics.areEqual(a, b); }
}
